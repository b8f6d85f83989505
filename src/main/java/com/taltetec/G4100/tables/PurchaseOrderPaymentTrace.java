/*
 * Links a pedido a proveedor to a pago with two read-only list fields and, in addRelations, sets
 * up each side as a source filtered on its field. The section is hidden, and getInstance returns
 * the session's copy.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import java.util.Vector;

public class PurchaseOrderPaymentTrace extends Section {
	public static PurchaseOrderPaymentTrace getInstance() {
		return (PurchaseOrderPaymentTrace)DatabaseSession.getCurrent().sessionHelper.getTable(208);
	}
	
	public PurchaseOrderPaymentTrace(DatabaseSession session) {
		super(session, "trazabilidad_pedidosC_pagos", Messages.get("pedidosAProveedor")+" - "+Messages.get("pagos"), false, 209L);
		visible = false;
	}

	@Override
	public void defineFields() {
		addItem(new ListField(this, "id_pedido", Messages.get("pedidoAProveedor"), Tables.definitions.get(125)));
		addItem(new ListField(this, "id_pago", Messages.get("pago"), Tables.definitions.get(79)));
		getItem(0).setReadOnly(true);
		getItem(1).setReadOnly(true);
	}	
	
	@Override
	public void addRelations() {
		// A single Vector, pedido then pago, is shared by both sources and not changed after they
		// are added.
		Vector ciclo = new Vector();
		ciclo.add(getItem(0));
		ciclo.add(getItem(1));
		// The order side uses 3 and the payment side 1, matching the other two-field cobro and
		// pago traces.
		addSource(Tables.definitions.get(125), new FilterCondition(getItem(0)), 3, ciclo);
		addSource(Tables.definitions.get(79), new FilterCondition(getItem(1)), 1, ciclo);
	}
}
