/*
 * Declares an integer setting under decimales_cantidades_compras, default 0, bounded 0 to 6 and
 * entered in at most two characters; it is not marked required here.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.app.text.Messages;

public class DecimalsPurchaseQuantitiesParam extends Setting {

	public DecimalsPurchaseQuantitiesParam(DatabaseSession session) {
		super(2, "decimales_cantidades_compras", Messages.get("decimalesEnCantidadesDeCompras"), new IntValue(0));
		minimum = 0;
		maximum = 6;
		maxLength = 2;
	}

}
