/*
 * Boolean setting "sugerir_siempre_lote", default false, labelled with the localized
 * "sugerirSiempreLote" text and given no extra flags.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class SuggestAlwaysBatchParam extends Setting {

	public SuggestAlwaysBatchParam(
		DatabaseSession session
	) {
		super(
			0,
			"sugerir_siempre_lote",
			Messages.get("sugerirSiempreLote"),
			new BooleanValue(false)
		);
	}
}
