/*
 * Links a pedido to a cobro with two read-only list fields and, in addRelations, registers the
 * pedido and cobro sides as sources filtered on their own fields. The section is hidden and
 * fetched from the current session.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import java.util.Vector;

public class OrderCollectionTrace extends Section {
	public static OrderCollectionTrace getInstance() {
		return (OrderCollectionTrace)DatabaseSession.getCurrent().sessionHelper.getTable(200);
	}
	
	public OrderCollectionTrace(DatabaseSession session) {
		super(session, "trazabilidad_pedidos_cobros", Messages.get("pedidos")+" - "+Messages.get("cobros"), false, 201L);
		visible = false;
	}

	@Override
	public void defineFields() {
		addItem(new ListField(this, "id_pedido", Messages.get("pedido"), Tables.definitions.get(94)));
		addItem(new ListField(this, "id_cobro", Messages.get("cobro"), Tables.definitions.get(76)));
		getItem(0).setReadOnly(true);
		getItem(1).setReadOnly(true);
	}	
	
	@Override
	public void addRelations() {
		// Both addSource calls receive the same Vector, ordered pedido then cobro and left
		// unchanged afterwards.
		Vector ciclo = new Vector();
		ciclo.add(getItem(0));
		ciclo.add(getItem(1));
		// The pedido side is given 3 and the cobro side 1, as in DeliveryNoteCollectionTrace.
		addSource(Tables.definitions.get(94), new FilterCondition(getItem(0)), 3, ciclo);
		addSource(Tables.definitions.get(76), new FilterCondition(getItem(1)), 1, ciclo);
	}
}
