package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.app.text.Messages;

import java.util.Vector;

/**
 * Tabla familias_imagenes
 * Detalles de la clase familias_imagenes (imágenes por familia).
 */
public class FamilyImageTable extends Section {

/**
 * Constructor.
 */
public FamilyImageTable(DatabaseSession session) {
	// The getter uses registry index 24, one below this id.
	super(session, "familias_imagenes", Messages.format("imagenesDe1", new String[] { Messages.get("familias") }), false, 25);
}

/**
 * Returns the registered instance of this table.
 */
public static FamilyImageTable getFamilyImageTable() {

	// Throws ClassCastException if the registry entry at this index is not a FamilyImageTable.
	return (FamilyImageTable) DatabaseSession.getInstance().sessionHelper.get(24);
}

@Override
public void defineFields() {

	// It generates the list of fields.
	addItem(new ListField(this, "id_familias", Messages.get("familia"), Tables.DefinitionRegistry.get(75)));
	addItem(new RelationField(this, "posicion", Messages.get("posicion"), 3));
	addItem(new ListField(this, "id_imagen", Messages.get("imagen"), Tables.DefinitionRegistry.get(3)));
	addItem(new RelationField(this, "clave", Messages.get("clave"), 3));

	// posicion is locked here, made read-only below, and used as firstItem.
	getItem(1).setLocked(true);

	// Non-editable fields.
	getItem(0).setReadOnly(true);
	getItem(1).setReadOnly(true);
	getItem(2).setReadOnly(true);
	getItem(3).setReadOnly(true);

	firstItem = getItem(1);
	// The cast requires item 0 to stay a ListField.
	summary = (ListField) getItem(0);
}

/**
 * Returns a new Vector on each call holding only the id_familias field. Changes to it do not reach
 * this table.
 */
@Override
public Vector getReferencedFields() {

	Vector result = new Vector();
	result.add((ListField) getItem(0));
	return result;
}

	/** Same as {@link #getFamilyImageTable()}, under the name its callers use. */
	public static FamilyImageTable instance() {
		return getFamilyImageTable();
	}
}
