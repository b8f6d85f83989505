/*
 * Boolean setting "pestanas_ventas_notas_montaje", default true and hidden, labelled with the
 * localized "notasTecnicas" text.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class SalesAssemblyNotesTabParam extends Setting {

	public SalesAssemblyNotesTabParam(
		DatabaseSession session
	) {
		super(
			0,
			"pestanas_ventas_notas_montaje",
			Messages.get("notasTecnicas"),
			new BooleanValue(true)
		);

		hidden = true;
	}
}
