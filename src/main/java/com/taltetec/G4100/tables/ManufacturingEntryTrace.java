/*
 * Describes a hidden Section tying a fabricacion record to an entrada through two read-only list
 * fields; it defines no sources.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;

public class ManufacturingEntryTrace extends Section {
	public static ManufacturingEntryTrace getInstance() {
		return (ManufacturingEntryTrace)DatabaseSession.getCurrent().sessionHelper.getTable(221);
	}
	
	public ManufacturingEntryTrace(DatabaseSession session) {
		super(session, "trazabilidad_fabricacion_entradas", Messages.get("fabricacion")+" - "+Messages.get("entradas"), false, 222L);
		visible = false;
	}

	@Override
	public void defineFields() {
		addItem(new ListField(this, "id_fabricacion", Messages.get("fabricacion"), Tables.definitions.get(169)));
		addItem(new ListField(this, "id_entrada", Messages.get("entrada"), Tables.definitions.get(127)));
		// The indices rely on addItem order: 0 is the fabricacion field, 1 the entrada field.
		getItem(0).setReadOnly(true);
		getItem(1).setReadOnly(true);
	}
}
