/*
 * Declares an integer setting under decimales_precios_ventas, default 2, bounded 0 to 6 and
 * entered in at most two characters; not marked required here.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.app.text.Messages;

public class DecimalsSalesPricesParam extends Setting {

	public DecimalsSalesPricesParam(DatabaseSession session) {
		super(2, "decimales_precios_ventas", Messages.get("decimalesEnPreciosDeVentas"), new IntValue(2));
		minimum = 0;
		maximum = 6;
		maxLength = 2;
	}

}
