/*
 * Declares an integer setting under decimales_precios_totales, default 2, bounded 0 to 6 and
 * entered in at most two characters; not marked required here.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.app.text.Messages;

public class DecimalsTotalAmountsParam extends Setting {

	public DecimalsTotalAmountsParam(DatabaseSession session) {
		super(2, "decimales_precios_totales", Messages.get("decimalesEnImportesTotales"), new IntValue(2));
		minimum = 0;
		maximum = 6;
		maxLength = 2;
	}

}
