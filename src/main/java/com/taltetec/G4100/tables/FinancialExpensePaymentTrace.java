/*
 * Joins a gasto financiero to a pago with a read-only amount, sets both sides up as filtered
 * sources, and exposes just the expense field as referenced. The constructor does not clear
 * visible, so the section keeps the superclass default.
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

public class FinancialExpensePaymentTrace extends Section {
	public static FinancialExpensePaymentTrace getInstance() {
		return (FinancialExpensePaymentTrace)DatabaseSession.getCurrent().sessionHelper.getTable(387);
	}
	
	public FinancialExpensePaymentTrace(DatabaseSession session) {
		super(session, "trazabilidad_gastos_financieros_pagos", Messages.get("gastosFinancieros")+" - "+Messages.get("pagos"), false, 388L);
	}

	@Override
	public void defineFields() {
		addItem(new ListField(this, "gasto_financiero", Messages.get("gastoFinanciero"), Tables.definitions.get(340)));
		addItem(new ListField(this, "pago", Messages.get("pago"), Tables.definitions.get(79)));
		// Precision comes from the decimales_precios_totales entry in ValueCache, unboxed to an
		// int when defineFields runs, so a later change to that setting does not reach an already
		// built field.
		addItem(new DecimalField(this, "importe", Messages.get("importe"), ((IntValue)ValueCache.getByName("decimales_precios_totales")).getInteger().intValue()));
		getItem(0).setReadOnly(true);
		getItem(1).setReadOnly(true);
		getItem(2).setReadOnly(true);
		getItem(2).setUnique(true);
	}	
	
	@Override
	public void addRelations() {
		// Two separate Vectors are built, each starting with the amount; the expense source uses 2
		// and the payment source 1, matching the other payment traces.
		Vector ciclo = new Vector();
		ciclo.add(getItem(2));
		ciclo.add(getItem(0));
		addSource(Tables.definitions.get(340), new FilterCondition(getItem(0)), 2, ciclo);
		ciclo = new Vector();
		ciclo.add(getItem(2));
		ciclo.add(getItem(1));
		addSource(Tables.definitions.get(79), new FilterCondition(getItem(1)), 1, ciclo);
	}

	@Override
	public Vector getReferencedFields() {
		// Only field 0 is returned, in a new Vector per call, so callers can change the result
		// without touching the section.
		Vector elems = new Vector();
		elems.add((ListField)getItem(0));
		return elems;
	}	
}
