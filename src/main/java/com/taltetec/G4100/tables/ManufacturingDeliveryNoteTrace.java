/*
 * Describes a hidden Section tying a fabricacion record to an albaran through two read-only list
 * fields, with no relations added.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;

public class ManufacturingDeliveryNoteTrace extends Section {
	public static ManufacturingDeliveryNoteTrace getInstance() {
		// getInstance casts the session's entry at 220, so a ClassCastException results if another
		// section sits there.
		return (ManufacturingDeliveryNoteTrace)DatabaseSession.getCurrent().sessionHelper.getTable(220);
	}
	
	public ManufacturingDeliveryNoteTrace(DatabaseSession session) {
		super(session, "trazabilidad_fabricacion_albaranes", Messages.get("fabricacion")+" - "+Messages.get("albanes"), false, 221L);
		visible = false;
	}

	@Override
	public void defineFields() {
		addItem(new ListField(this, "id_fabricacion", Messages.get("fabricacion"), Tables.definitions.get(169)));
		addItem(new ListField(this, "id_albaran", Messages.get("albaran"), Tables.definitions.get(96)));
		// Both fields are locked right after being added; the indices rely on the addItem order
		// above.
		getItem(0).setReadOnly(true);
		getItem(1).setReadOnly(true);
	}
}
