/*
 * Required boolean setting under key cont_cob_invertir_negativos, defaulting to false, labelled
 * directly with the invertirConceptosEnNegativos message instead of a filled pattern.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class CollectionInvertNegativesFlag extends Setting {

	public CollectionInvertNegativesFlag(DatabaseSession session) {
		super(
			0,
			"cont_cob_invertir_negativos",
			Messages.get("invertirConceptosEnNegativos"),
			new BooleanValue(false)
		);
		required = true;
	}

}
