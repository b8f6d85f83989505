/*
 * Declares an integer setting under decimales_porcentaje_iva, default 0, whose upper bound of 2 is
 * tighter than the 6 used by the other decimal settings.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.app.text.Messages;

public class DecimalsVatPercentParam extends Setting {

	public DecimalsVatPercentParam(DatabaseSession session) {
		super(2, "decimales_porcentaje_iva", Messages.get("decimalesEnPorcentajesDeIVA"), new IntValue(0));
		minimum = 0;
		maximum = 2;
		maxLength = 2;
	}

}
