package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.app.text.Messages;

/**
 * Tabla mi_menu
 * Detalles de la clase mi_menu (menú).
 */
public class MyMenuTable extends Section {

/**
 * Constructor.
 */
public MyMenuTable(DatabaseSession session) {
	// The getter uses registry index 1, one below this id.
	super(session, "mi_menu", Messages.get("menu"), false, 2);

	// This table will not be displayed.
	visible = false;
	checked = true;
}

/**
 * Returns the registered instance of this table.
 */
public static MyMenuTable getMyMenuTable() {

	// Throws ClassCastException if the registry entry at this index is not a MyMenuTable.
	return (MyMenuTable) DatabaseSession.getInstance().sessionHelper.get(1);
}

/**
 * x, y and contenido get null labels. No field is made read-only.
 */
@Override
public void defineFields() {

	// It generates the list of fields.
	addItem(new RelationField(this, "x", null, 2));
	addItem(new RelationField(this, "y", null, 2));
	addItem(new TextField(this, "contenido", null));
	addItem(new ListField(this, "agente", Messages.get("agente"), Tables.DefinitionRegistry.get(67)));
	addItem(new LookupField(this, "acorte", Messages.get("acceso"), 5));
}

}
