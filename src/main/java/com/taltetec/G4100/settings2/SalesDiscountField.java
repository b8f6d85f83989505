/*
 * Defines a boolean setting stored under campo_descuento_en_ventas, defaulting to true and
 * captioned by the campoDescuentoEnVentas message.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class SalesDiscountField extends Setting {
	public SalesDiscountField(DatabaseSession session) {
		super(0, "campo_descuento_en_ventas", 
				Messages.get("campoDescuentoEnVentas"), new BooleanValue(true));
	}
}
