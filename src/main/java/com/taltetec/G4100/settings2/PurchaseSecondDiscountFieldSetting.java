/*
 * Boolean setting named campo_descuento_2_en_compras, labeled campoDescuento2EnCompras and false
 * by default, while the first purchase discount field defaults to true.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class PurchaseSecondDiscountFieldSetting extends Setting {

	public PurchaseSecondDiscountFieldSetting(DatabaseSession session) {
		super(0, "campo_descuento_2_en_compras", Messages.get("campoDescuento2EnCompras"), new BooleanValue(false));
	}

}
