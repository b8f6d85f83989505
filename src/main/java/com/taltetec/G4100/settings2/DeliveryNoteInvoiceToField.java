/*
 * Defines a boolean setting stored under campo_facturar_a_en_albaranes, defaulting to false. Its
 * caption fills the two-argument campo1en2 pattern with the facturarA and albaranes messages, in
 * that order.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class DeliveryNoteInvoiceToField extends Setting {
	public DeliveryNoteInvoiceToField(DatabaseSession session) {
		super(0, "campo_facturar_a_en_albaranes", 
				Messages.format("campo1en2", new String[] {Messages.get("facturarA"), Messages.get("albaranes")}), new BooleanValue(false));
	}
}
