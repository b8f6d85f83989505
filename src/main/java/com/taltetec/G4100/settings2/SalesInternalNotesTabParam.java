/*
 * Boolean setting "pestanas_ventas_notas_internas", default true and hidden, labelled with the
 * localized "notasInternas" text.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class SalesInternalNotesTabParam extends Setting {

	public SalesInternalNotesTabParam(
		DatabaseSession session
	) {
		super(
			0,
			"pestanas_ventas_notas_internas",
			Messages.get("notasInternas"),
			new BooleanValue(true)
		);

		hidden = true;
	}
}
