/*
 * Maps a factura to a cobro with a read-only amount, registers both sides as filtered sources, and
 * lists only the invoice field as referenced. This section is not hidden; its constructor leaves
 * visible at the superclass default.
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

public class SalesInvoiceCollectionTrace extends Section {
	public static SalesInvoiceCollectionTrace getInstance() {
		return (SalesInvoiceCollectionTrace)DatabaseSession.getCurrent().sessionHelper.getTable(202);
	}
	
	public SalesInvoiceCollectionTrace(DatabaseSession session) {
		super(session, "trazabilidad_facturas_cobros", Messages.get("facturas")+" - "+Messages.get("cobros"), false, 203L);
	}

	@Override
	public void defineFields() {
		addItem(new ListField(this, "id_factura", Messages.get("factura"), Tables.definitions.get(98)));
		addItem(new ListField(this, "id_cobro", Messages.get("cobro"), Tables.definitions.get(76)));
		// Precision comes from the decimales_precios_totales value in ValueCache, converted to an
		// int once when the field is built.
		addItem(new DecimalField(this, "importe", Messages.get("importe"), ((IntValue)ValueCache.getByName("decimales_precios_totales")).getInteger().intValue()));
		getItem(0).setReadOnly(true);
		getItem(1).setReadOnly(true);
		getItem(2).setReadOnly(true);
		// Only the amount is unique; the factura and cobro fields are just read-only.
		getItem(2).setUnique(true);
	}	
	
	@Override
	public void addRelations() {
		// Separate Vectors are built for the two sources, each with the amount before its key
		// field; the factura side uses 2 and the cobro side 1.
		Vector ciclo = new Vector();
		ciclo.add(getItem(2));
		ciclo.add(getItem(0));
		addSource(Tables.definitions.get(98), new FilterCondition(getItem(0)), 2, ciclo);
		ciclo = new Vector();
		ciclo.add(getItem(2));
		ciclo.add(getItem(1));
		addSource(Tables.definitions.get(76), new FilterCondition(getItem(1)), 1, ciclo);
	}

	@Override
	public Vector getReferencedFields() {
		Vector elems = new Vector();
		// Only the factura field is returned, in a new Vector per call.
		elems.add((ListField)getItem(0));
		return elems;
	}	
}
