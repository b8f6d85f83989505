package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.app.text.Messages;

/**
 * Tabla notas.
 * Detalles de la clase notas (tabla de notas).
 */
public class NoteTable extends Section {

/**
 * Constructor.
 */
public NoteTable(DatabaseSession session) {
	// The getter uses registry index 32, one below this id.
	super(session, "notas", Messages.get("notas"), false, 33);

	// This table will not be displayed.
	visible = false;
	checked = true;
}

/**
 * Returns the registered instance of this table.
 */
public static NoteTable getNoteTable() {

	// Throws ClassCastException if the registry entry at this index is not a NoteTable.
	return (NoteTable) DatabaseSession.getInstance().sessionHelper.get(32);
}

/**
 * No field is made read-only here. The x and y labels are literals rather than messages.
 */
@Override
public void defineFields() {

	// It generates the list of fields.
	addItem(new RelationField(this, "x", "X", 4));
	addItem(new RelationField(this, "y", "Y", 4));
	addItem(new RelationField(this, "color_frente", Messages.get("colorDeFrente"), 10));
	addItem(new RelationField(this, "color_fondo", Messages.get("colorDeFondo"), 10));
	addItem(new TextField(this, "texto", Messages.get("texto")));
	addItem(new ListField(this, "agente", Messages.get("agente"), Tables.DefinitionRegistry.get(67)));

	// Index 4 is texto.
	selectedIndex = 4;
}

}
