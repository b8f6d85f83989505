/*
 * Defines a boolean setting stored under campo_descuento_forma_pago_compras, defaulting to true
 * and captioned by the campoDescuentoFormaPagoEnCompras message, with leading argument 0.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class PurchasePaymentDiscountField extends Setting {
	public PurchasePaymentDiscountField(DatabaseSession session) {
		super(0, "campo_descuento_forma_pago_compras", 
				Messages.get("campoDescuentoFormaPagoEnCompras"), new BooleanValue(true));
	}
}
