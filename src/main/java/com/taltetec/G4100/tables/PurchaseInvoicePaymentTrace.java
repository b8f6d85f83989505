/*
 * Maps a factura de compras to a pago with a read-only amount, registers both sides as filtered
 * sources, and reports only the invoice field from getReferencedFields. Its constructor keeps the
 * superclass visibility instead of hiding it.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import java.util.Vector;

public class PurchaseInvoicePaymentTrace extends Section {
	public static PurchaseInvoicePaymentTrace getInstance() {
		return (PurchaseInvoicePaymentTrace)DatabaseSession.getCurrent().sessionHelper.getTable(210);
	}
	
	public PurchaseInvoicePaymentTrace(DatabaseSession session) {
		super(session, "trazabilidad_facturasC_pagos", Messages.get("facturasDeCompras")+" - "+Messages.get("pagos"), false, 211L);
	}

	@Override
	public void defineFields() {
		addItem(new ListField(this, "id_factura", Messages.get("facturaDeCompras"), Tables.definitions.get(129)));
		addItem(new ListField(this, "id_pago", Messages.get("pago"), Tables.definitions.get(79)));
		// The decimal count is read from the cached decimales_precios_totales value; the IntValue
		// cast throws ClassCastException if the cache holds another type.
		addItem(new DecimalField(this, "importe", Messages.get("importe"), ((IntValue)ValueCache.getByName("decimales_precios_totales")).getInteger().intValue()));
		getItem(0).setReadOnly(true);
		getItem(1).setReadOnly(true);
		getItem(2).setReadOnly(true);
		// The amount is the only unique field.
		getItem(2).setUnique(true);
	}	
	
	@Override
	public void addRelations() {
		// Each source gets its own new Vector, with the amount before its key field; the invoice
		// side uses 2 and the payment side 1.
		Vector ciclo = new Vector();
		ciclo.add(getItem(2));
		ciclo.add(getItem(0));
		addSource(Tables.definitions.get(129), new FilterCondition(getItem(0)), 2, ciclo);
		ciclo = new Vector();
		ciclo.add(getItem(2));
		ciclo.add(getItem(1));
		addSource(Tables.definitions.get(79), new FilterCondition(getItem(1)), 1, ciclo);
	}

	@Override
	public Vector getReferencedFields() {
		Vector elems = new Vector();
		// A new Vector per call holds only field 0; the cast holds because defineFields adds a
		// ListField there first.
		elems.add((ListField)getItem(0));
		return elems;
	}	
	/** Same as {@link #getInstance()}, under the name its callers use. */
	public static PurchaseInvoicePaymentTrace getViewInstance() {
		return getInstance();
	}
}
