/*
 * Boolean setting named campo_descuento_en_compras, labeled campoDescuentoEnCompras and true by
 * default, unlike the second purchase discount field.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class PurchaseDiscountFieldSetting extends Setting {

	public PurchaseDiscountFieldSetting(DatabaseSession session) {
		super(0, "campo_descuento_en_compras", Messages.get("campoDescuentoEnCompras"), new BooleanValue(true));
	}

}
