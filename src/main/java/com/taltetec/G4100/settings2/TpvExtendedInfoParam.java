/*
 * Boolean setting "tpv_informacion_extendida", default false, flagged required, hidden and voice,
 * labelled with the localized "informacionExtendida" text.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class TpvExtendedInfoParam extends Setting {

	public TpvExtendedInfoParam(
		DatabaseSession session
	) {
		super(
			0,
			"tpv_informacion_extendida",
			Messages.get("informacionExtendida"),
			new BooleanValue(false)
		);

		required = true;
		hidden = true;
		voice = true;
	}
}
