/*
 * Defines the two-entry list keyed "ti_fraccionamiento_formas_de_pago" with a monthly label and a
 * by-due-dates label from Messages. getInstance builds a new copy each time.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.TextValue;

public class PaymentSplitItems extends ListaTipo {
	private PaymentSplitItems() {
		super("ti_fraccionamiento_formas_de_pago", Messages.get("fraccionamientos"));
		addItem(new TextValue(Messages.get("mensual")));
		addItem(new TextValue(Messages.get("porVencimientos")));
	}
	
	public static PaymentSplitItems getInstance() {
		return new PaymentSplitItems();
	}
}
