/*
 * Boolean setting "pestanas_ventas_notas_publicas", default true and hidden, labelled with the
 * localized "notasPublicas" text.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class SalesPublicNotesTabParam extends Setting {

	public SalesPublicNotesTabParam(
		DatabaseSession session
	) {
		super(
			0,
			"pestanas_ventas_notas_publicas",
			Messages.get("notasPublicas"),
			new BooleanValue(true)
		);

		hidden = true;
	}
}
