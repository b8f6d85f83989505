/*
 * Maps a factura de gastos to a pago with a read-only amount, registers both sides as filtered
 * sources in addRelations, and reports only the invoice field from getReferencedFields. Its
 * constructor leaves visible as the superclass sets it, so this section is not hidden like the
 * two-field traces.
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

public class ExpenseInvoicePaymentTrace extends Section {
	public static ExpenseInvoicePaymentTrace getInstance() {
		return (ExpenseInvoicePaymentTrace)DatabaseSession.getCurrent().sessionHelper.getTable(245);
	}
	
	public ExpenseInvoicePaymentTrace(DatabaseSession session) {
		super(session, "trazabilidad_facturasG_pagos", Messages.get("facturasDeGastos")+" - "+Messages.get("pagos"), false, 246L);
	}

	@Override
	public void defineFields() {
		addItem(new ListField(this, "id_factura", Messages.get("facturasDeGastos"), Tables.definitions.get(184)));
		addItem(new ListField(this, "id_pago", Messages.get("pago"), Tables.definitions.get(79)));
		// The decimal count is read from the cached setting decimales_precios_totales once, when
		// the field is built; the cast throws ClassCastException if that cached value is not an
		// IntValue.
		addItem(new DecimalField(this, "importe", Messages.get("importe"), ((IntValue)ValueCache.getByName("decimales_precios_totales")).getInteger().intValue()));
		getItem(0).setReadOnly(true);
		getItem(1).setReadOnly(true);
		getItem(2).setReadOnly(true);
		// Only the amount gets setUnique; the two key fields are just read-only.
		getItem(2).setUnique(true);
	}	
	
	@Override
	public void addRelations() {
		// Each source gets its own Vector, with the amount listed before that source's key field;
		// the invoice side is added with 2 and the payment side with 1.
		Vector ciclo = new Vector();
		ciclo.add(getItem(2));
		ciclo.add(getItem(0));
		addSource(Tables.definitions.get(184), new FilterCondition(getItem(0)), 2, ciclo);
		ciclo = new Vector();
		ciclo.add(getItem(2));
		ciclo.add(getItem(1));
		addSource(Tables.definitions.get(79), new FilterCondition(getItem(1)), 1, ciclo);
	}

	@Override
	public Vector getReferencedFields() {
		// A fresh Vector is built on each call and holds only field 0; the cast holds because
		// defineFields adds a ListField first.
		Vector elems = new Vector();
		elems.add((ListField)getItem(0));
		return elems;
	}	
	/** Same as {@link #getInstance()}, under the name its callers use. */
	public static ExpenseInvoicePaymentTrace getViewInstance() {
		return getInstance();
	}
}
