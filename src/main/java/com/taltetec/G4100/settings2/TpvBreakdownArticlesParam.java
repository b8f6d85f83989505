/*
 * Boolean setting "tpv_desglosar_articulos", default false, flagged required, hidden and voice,
 * labelled with the localized "desglosarVentas" text.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class TpvBreakdownArticlesParam extends Setting {

	public TpvBreakdownArticlesParam(
		DatabaseSession session
	) {
		super(
			0,
			"tpv_desglosar_articulos",
			Messages.get("desglosarVentas"),
			new BooleanValue(false)
		);

		required = true;
		hidden = true;
		voice = true;
	}
}
