/*
 * Boolean setting "situacion_trasvases", default true, labelled with the localized "finalizado"
 * text and given no extra flags.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class TransfersStatusParam extends Setting {

	public TransfersStatusParam(
		DatabaseSession session
	) {
		super(
			0,
			"situacion_trasvases",
			Messages.get("finalizado"),
			new BooleanValue(true)
		);
	}
}
