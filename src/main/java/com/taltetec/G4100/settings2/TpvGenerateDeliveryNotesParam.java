/*
 * Boolean setting "tpv_genera_albaranes", default true and hidden, labelled with the localized
 * "albaranes" text.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class TpvGenerateDeliveryNotesParam extends Setting {

	public TpvGenerateDeliveryNotesParam(
		DatabaseSession session
	) {
		super(
			0,
			"tpv_genera_albaranes",
			Messages.get("albaranes"),
			new BooleanValue(true)
		);

		hidden = true;
	}
}
