package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.app.text.Messages;

/**
 * Tabla eventos.
 * Detalles de la clase eventos (tabla de registro de eventos).
 */
public class EventTable extends Section {

/**
 * Constructor.
 */
public EventTable(DatabaseSession session) {
	// The getter uses registry index 9, one below this id.
	super(session, "eventos", Messages.get("eventos"), false, 10);

	// This table will not be displayed.
	visible = false;
	checked = true;
}

/**
 * Returns the registered instance of this table.
 */
public static EventTable getEventTable() {

	// Throws ClassCastException if the registry entry at this index is not an EventTable.
	return (EventTable) DatabaseSession.getInstance().sessionHelper.get(9);
}

/**
 * No field is made read-only here.
 */
@Override
public void defineFields() {

	// It generates the list of fields.
	addItem(new ListField(this, "id_emisor", Messages.get("emisor"), Tables.DefinitionRegistry.get(67)));
	addItem(new ListField(this, "id_receptor", Messages.get("receptor"), Tables.DefinitionRegistry.get(67)));
	addItem(new TextField(this, "texto", Messages.get("texto")));
	addItem(new RelationField(this, "tipo", Messages.get("tipo"), 1));
	// Unlike the sender and receiver fields, the linked id is given a null definition.
	addItem(new ListField(this, "id_enlazado", Messages.get("enlace"), null));
	addItem(new CheckField(this, "fecha_hora", Messages.get("fechaHora"), new DateTime(true)));

	// Index 2 is texto.
	selectedIndex = 2;
}

}
