/*
 * Defines a boolean setting stored under campo_tercero_en_compras, defaulting to false. Its
 * caption fills campo1en2 with the tercero and compras messages, in that order.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class ThirdPartyPurchasesField extends Setting {
	public ThirdPartyPurchasesField(DatabaseSession session) {
		super(0, "campo_tercero_en_compras", 
				Messages.format("campo1en2", new String[] {Messages.get("tercero"), Messages.get("compras")}), new BooleanValue(false));
	}
}
