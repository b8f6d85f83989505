/*
 * Boolean setting "tpv_genera_presupuestos", default false and hidden, labelled with the same
 * "presupuestos" text the budget star settings use.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class TpvGenerateBudgetsParam extends Setting {

	public TpvGenerateBudgetsParam(
		DatabaseSession session
	) {
		super(
			0,
			"tpv_genera_presupuestos",
			Messages.get("presupuestos"),
			new BooleanValue(false)
		);

		hidden = true;
	}
}
