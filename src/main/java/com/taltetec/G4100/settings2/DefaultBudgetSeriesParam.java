/*
 * List setting "serie_presupestos_defecto", default 0, flagged required, hidden and voice; its
 * label puts the budgets text into "serieDe1PorDefecto", and apply() sets panel to Registry.lists
 * entry 88.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.app.text.Messages;

public class DefaultBudgetSeriesParam extends AbstractListSetting {

	public DefaultBudgetSeriesParam(
		DatabaseSession session
	) {
		super(
			session,
			"serie_presupestos_defecto",
			Messages.format(
				"serieDe1PorDefecto",
				new String[] {
					Messages.get("presupuestos")
				}
			),
			new LongValue(0L)
		);

		required = true;
		hidden = true;
		voice = true;
	}

	@Override
	public void apply() {
		panel = Registry.lists.get(
			88
		);
	}
}
