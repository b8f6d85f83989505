package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.app.text.Messages;

/**
 * Tabla observaciones_incidencias_publicas.
 * Detalles de la clase observaciones_incidencias_publicas (seguimiento público de la incidencia).
 */
public class PublicIncidentNoteTable extends Section {

/**
 * Constructor.
 */
public PublicIncidentNoteTable(DatabaseSession session) {
	// The getter uses registry index 148, one below this id.
	super(session, "observaciones_incidencias_publicas", Messages.get("observacionesPublicas"), false, 149);

	// This table will not be displayed.
	visible = false;
}

/**
 * Returns the registered instance of this table.
 */
public static PublicIncidentNoteTable getPublicIncidentNoteTable() {

	// Throws ClassCastException if the registry entry at this index is not a
	// PublicIncidentNoteTable.
	return (PublicIncidentNoteTable) DatabaseSession.getInstance().sessionHelper.get(148);
}

@Override
public void defineFields() {

	// It generates the list of fields.
	addItem(new ListField(this, "id_incidencia", Messages.get("incidencia"), Tables.DefinitionRegistry.get(84)));
	addItem(new CheckField(this, "fecha_hora", Messages.get("fechaHora"), new DateTime(true)));
	addItem(new ListField(this, "id_agente", Messages.get("agente"), Tables.DefinitionRegistry.get(67)));
	addItem(new TextField(this, "observaciones", Messages.get("observaciones")));
	// publicacion, item 4, is the only field left out of the read-only list below.
	addItem(new ReferenceField(this, "publicacion", Messages.get("publicacion"), new BooleanValue(false)));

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

	/** Same as {@link #getPublicIncidentNoteTable()}, under the name its callers use. */
	public static PublicIncidentNoteTable getInstance() {
		return getPublicIncidentNoteTable();
	}
}
