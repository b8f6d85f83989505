/*
 * List setting "plano_TPV_5" labelled just "5", default 0, voice flag set; apply() sets panel to
 * Registry.lists entry 10, as every TPV plan setting does.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;

public class TpvPlan5Param extends AbstractListSetting {

	public TpvPlan5Param(
		DatabaseSession session
	) {
		super(
			session,
			"plano_TPV_5",
			"5",
			new LongValue(0L)
		);

		voice = true;
	}

	@Override
	public void apply() {
		panel = Registry.lists.get(
			10
		);
	}
}
