/*
 * Joins a gasto laboral to a pago with a read-only amount, sets both sides up as filtered sources,
 * and reports only the expense field as referenced. Visible is left untouched by the constructor,
 * unlike the hidden two-field traces.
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

public class LaborExpensePaymentTrace extends Section {
	public static LaborExpensePaymentTrace getInstance() {
		return (LaborExpensePaymentTrace)DatabaseSession.getCurrent().sessionHelper.getTable(299);
	}
	
	public LaborExpensePaymentTrace(DatabaseSession session) {
		super(session, "trazabilidad_gastos_laborales_pagos", Messages.get("gastosLaborales")+" - "+Messages.get("pagos"), false, 300L);
	}

	@Override
	public void defineFields() {
		addItem(new ListField(this, "id_gastos_laboral", Messages.get("gastoLaboral"), Tables.definitions.get(295)));
		addItem(new ListField(this, "id_pago", Messages.get("pago"), Tables.definitions.get(79)));
		// The decimal count is taken from the cached decimales_precios_totales value; the IntValue
		// cast throws ClassCastException if that entry holds another type.
		addItem(new DecimalField(this, "importe", Messages.get("importe"), ((IntValue)ValueCache.getByName("decimales_precios_totales")).getInteger().intValue()));
		getItem(0).setReadOnly(true);
		getItem(1).setReadOnly(true);
		getItem(2).setReadOnly(true);
		// Field 2, the amount, is the only one marked unique.
		getItem(2).setUnique(true);
	}	
	
	@Override
	public void addRelations() {
		// The list is rebuilt for the second source instead of cleared, so the first addSource
		// keeps its own amount-then-expense list; sources use 2 and 1.
		Vector ciclo = new Vector();
		ciclo.add(getItem(2));
		ciclo.add(getItem(0));
		addSource(Tables.definitions.get(295), new FilterCondition(getItem(0)), 2, ciclo);
		ciclo = new Vector();
		ciclo.add(getItem(2));
		ciclo.add(getItem(1));
		addSource(Tables.definitions.get(79), new FilterCondition(getItem(1)), 1, ciclo);
	}

	@Override
	public Vector getReferencedFields() {
		// Holds just the expense ListField, new on each call.
		Vector elems = new Vector();
		elems.add((ListField)getItem(0));
		return elems;
	}	
}
