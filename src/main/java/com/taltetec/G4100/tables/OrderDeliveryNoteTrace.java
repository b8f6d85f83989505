/*
 * Describes a hidden Section linking a pedido to an albaran with two read-only list fields and no
 * sources.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;

public class OrderDeliveryNoteTrace extends Section {
	public static OrderDeliveryNoteTrace getInstance() {
		return (OrderDeliveryNoteTrace)DatabaseSession.getCurrent().sessionHelper.getTable(197);
	}
	
	public OrderDeliveryNoteTrace(DatabaseSession session) {
		super(session, "trazabilidad_pedidos_albaranes", Messages.get("pedidos")+" - "+Messages.get("albaranes"), false, 198L);
		visible = false;
	}

	@Override
	public void defineFields() {
		addItem(new ListField(this, "id_pedido", Messages.get("pedido"), Tables.definitions.get(94)));
		addItem(new ListField(this, "id_albaran", Messages.get("albaran"), Tables.definitions.get(96)));
		getItem(0).setReadOnly(true);
		// Index 1 is the albaran field because it was added second.
		getItem(1).setReadOnly(true);
	}	
	
}
