/*
 * Describes a hidden Section joining an albaran to a factura through two read-only list fields; it
 * adds no relations of its own, unlike the cobro traces.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;

public class DeliveryNoteInvoiceTrace extends Section {
	public static DeliveryNoteInvoiceTrace getInstance() {
		// The cast applies to whatever the session stores at 198, so a ClassCastException follows
		// if that slot holds another section.
		return (DeliveryNoteInvoiceTrace)DatabaseSession.getCurrent().sessionHelper.getTable(198);
	}
	
	public DeliveryNoteInvoiceTrace(DatabaseSession session) {
		super(session, "trazabilidad_albaranes_facturas", Messages.get("albaranes")+" - "+Messages.get("facturas"), false, 199L);
		visible = false;
	}

	@Override
	public void defineFields() {
		addItem(new ListField(this, "id_albaran", Messages.get("albaran"), Tables.definitions.get(96)));
		addItem(new ListField(this, "id_factura", Messages.get("factura"), Tables.definitions.get(98)));
		getItem(0).setReadOnly(true);
		getItem(1).setReadOnly(true);
	}	
}
