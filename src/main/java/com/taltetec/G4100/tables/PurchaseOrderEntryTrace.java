/*
 * Describes a hidden Section linking a pedido a proveedor to an entrada through two read-only list
 * fields.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;

public class PurchaseOrderEntryTrace extends Section {
	public static PurchaseOrderEntryTrace getInstance() {
		return (PurchaseOrderEntryTrace)DatabaseSession.getCurrent().sessionHelper.getTable(205);
	}
	
	public PurchaseOrderEntryTrace(DatabaseSession session) {
		super(session, "trazabilidad_pedidosC_albaranesC", Messages.get("pedidosAProveedor")+" - "+Messages.get("entradas"), false, 206L);
		visible = false;
	}

	@Override
	public void defineFields() {
		addItem(new ListField(this, "id_pedido", Messages.get("pedidoAProveedor"), Tables.definitions.get(125)));
		// The column is id_albaran, but its list draws on entry 127 of Tables.definitions, the
		// same entry ManufacturingEntryTrace uses for its entrada.
		addItem(new ListField(this, "id_albaran", Messages.get("entrada"), Tables.definitions.get(127)));
		getItem(0).setReadOnly(true);
		getItem(1).setReadOnly(true);
	}	
}
