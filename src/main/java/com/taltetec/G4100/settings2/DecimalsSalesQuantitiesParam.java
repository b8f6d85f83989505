/*
 * Declares an integer setting under decimales_cantidades_ventas, default 0, bounded 0 to 6 and
 * entered in at most two characters; it is not marked required here.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.app.text.Messages;

public class DecimalsSalesQuantitiesParam extends Setting {

	public DecimalsSalesQuantitiesParam(DatabaseSession session) {
		super(2, "decimales_cantidades_ventas", Messages.get("decimalesEnCantidadesDeVentas"), new IntValue(0));
		minimum = 0;
		maximum = 6;
		maxLength = 2;
	}

}
