package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.app.text.Messages;

/**
 * Tabla observaciones_incidencias_internas.
 * Detalles de la clase observaciones_incidencias_internas (seguimiento interno de la incidencia).
 */
public class InternalIncidentNoteTable extends Section {

/**
 * Constructor.
 */
public InternalIncidentNoteTable(DatabaseSession session) {
	// The getter uses registry index 147, one below this id.
	super(session, "observaciones_incidencias_internas", Messages.get("observacionesInternas"), false, 148);

	// This table will not be displayed.
	visible = false;
}

/**
 * Returns the registered instance of this table.
 */
public static InternalIncidentNoteTable getInternalIncidentNoteTable() {

	// Throws ClassCastException if the registry entry at this index is not an
	// InternalIncidentNoteTable.
	return (InternalIncidentNoteTable) DatabaseSession.getInstance().sessionHelper.get(147);
}

/**
 * All four fields are made read-only by index, so the order of the addItem calls matters.
 */
@Override
public void defineFields() {

	// It generates the list of fields.
	addItem(new ListField(this, "id_incidencia", Messages.get("incidencia"), Tables.DefinitionRegistry.get(84)));
	addItem(new CheckField(this, "fecha_hora", Messages.get("fechaHora"), new DateTime(true)));
	addItem(new ListField(this, "id_agente", Messages.get("agente"), Tables.DefinitionRegistry.get(67)));
	addItem(new TextField(this, "observaciones", Messages.get("observaciones")));

	// Non-editable fields.
	getItem(0).setReadOnly(true);
	getItem(1).setReadOnly(true);
	getItem(2).setReadOnly(true);
	getItem(3).setReadOnly(true);

	// Index 3 is observaciones.
	selectedIndex = 3;

	// The cast requires item 0 to stay a ListField.
	tabs.add((ListField)getItem(0)); // Incidence reference.
}

	/** Same as {@link #getInternalIncidentNoteTable()}, under the name its callers use. */
	public static InternalIncidentNoteTable getInstance() {
		return getInternalIncidentNoteTable();
	}

	/** Same as {@link #getInternalIncidentNoteTable()}, under the name its callers use. */
	public static InternalIncidentNoteTable getTable() {
		return getInternalIncidentNoteTable();
	}
}
