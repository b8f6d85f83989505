/*
 * Defines the two-entry list keyed "ti_firmar_factura_e": do not sign, or sign.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.TextValue;

public class SignInvoiceItems extends ListaTipo {
		private SignInvoiceItems() {
			super("ti_firmar_factura_e", Messages.get("firmaFacturaElectronica"));
			addItem(new TextValue(Messages.get("noFirmar")));
			// The localized sign verb is followed by a fixed, untranslated tool name.
			addItem(new TextValue(Messages.get("firmar") + " Autofirma"));
		}
		
		public static SignInvoiceItems getInstance() {
			return new SignInvoiceItems();
		}
}
