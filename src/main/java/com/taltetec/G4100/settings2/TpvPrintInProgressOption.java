/*
 * Defines the boolean setting impresion_en_curso_tpv with a default of true and the caption
 * permitirImpresionTiqueEnCurso. It sets the required, hidden and voice flags after the superclass
 * constructor returns.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class TpvPrintInProgressOption extends Setting {

	public TpvPrintInProgressOption(DatabaseSession session) {
		super(
				0,
				"impresion_en_curso_tpv",
				Messages.get("permitirImpresionTiqueEnCurso"),
				new BooleanValue(true)
		);
		required = true;
		hidden = true;
		voice = true;
	}

}
