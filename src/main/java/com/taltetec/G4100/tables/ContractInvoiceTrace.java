/*
 * Describes a hidden Section that pairs a contrato with a factura through two read-only list
 * fields. getInstance does not build one; it returns the copy already held by the current session.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;

public class ContractInvoiceTrace extends Section {
	public static ContractInvoiceTrace getInstance() {
		return (ContractInvoiceTrace)DatabaseSession.getCurrent().sessionHelper.getTable(203);
	}
	
	public ContractInvoiceTrace(DatabaseSession session) {
		super(session, "trazabilidad_contratos_facturas", Messages.get("contratos")+" - "+Messages.get("facturas"), false, 204L);
		visible = false;
	}

	@Override
	public void defineFields() {
		addItem(new ListField(this, "id_contrato", Messages.get("contrato"), Tables.definitions.get(100)));
		addItem(new ListField(this, "id_factura", Messages.get("factura"), Tables.definitions.get(98)));
		// Indices 0 and 1 follow the addItem order above, so reordering those calls would lock
		// different fields.
		getItem(0).setReadOnly(true);
		getItem(1).setReadOnly(true);
	}
}
