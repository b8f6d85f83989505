/*
 * Declares an integer setting under decimales_precios_gastos, default 2, bounded 0 to 6 and
 * entered in at most two characters; it is not marked required here.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.app.text.Messages;

public class DecimalsExpensePricesParam extends Setting {

	public DecimalsExpensePricesParam(DatabaseSession session) {
		super(2, "decimales_precios_gastos", Messages.get("decimalesEnPreciosDeGastos"), new IntValue(2));
		minimum = 0;
		maximum = 6;
		maxLength = 2;
	}

}
