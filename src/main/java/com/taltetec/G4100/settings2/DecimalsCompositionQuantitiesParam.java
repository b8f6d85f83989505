/*
 * Declares an integer setting under decimales_cantidades_composicion, default 2, bounded 0 to 6
 * and entered in at most two characters; it is not marked required here.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.app.text.Messages;

public class DecimalsCompositionQuantitiesParam extends Setting {

	public DecimalsCompositionQuantitiesParam(DatabaseSession session) {
		super(2, "decimales_cantidades_composicion", Messages.get("decimalesEnCantidadesDeComposicion"), new IntValue(2));
		minimum = 0;
		maximum = 6;
		maxLength = 2;
	}

}
