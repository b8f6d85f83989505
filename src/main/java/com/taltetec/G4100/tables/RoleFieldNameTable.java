package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.app.text.Messages;

/**
 * Tabla nombres_campos_roles
 * Detalles de la clase nombres_campos_roles (nombres de campos por rol).
 */
public class RoleFieldNameTable extends Section {

/**
 * Constructor.
 */
public RoleFieldNameTable(DatabaseSession session) {
	// The getter uses registry index 283, one below this id.
	super(session, "nombres_campos_roles", Messages.get("nombresDeCampos"), false, 284);

	// This table will not be displayed.
	visible = false;
}

/**
 * Returns the registered instance of this table.
 */
public static RoleFieldNameTable getRoleFieldNameTable() {

	// Throws ClassCastException if the registry entry at this index is not a RoleFieldNameTable.
	return (RoleFieldNameTable) DatabaseSession.getInstance().sessionHelper.get(283);
}

@Override
public void defineFields() {

	// It generates the list of fields.
	addItem(new ListField(this, "id_rol", Messages.get("rol"), Tables.DefinitionRegistry.get(27)));
	addItem(new LookupField(this, "campo", Messages.get("campo"), 200, 9));
	addItem(new LookupField(this, "nombre", Messages.get("nombre"), 100));

	// Index 1 is campo. All three fields are made read-only below, by index.
	selectedIndex = 1;
	
	// Non-editable fields.
	getItem(0).setReadOnly(true);
	getItem(1).setReadOnly(true);
	getItem(2).setReadOnly(true);
}

	/** Same as {@link #getRoleFieldNameTable()}, under the name its callers use. */
	public static RoleFieldNameTable getInstance() {
		return getRoleFieldNameTable();
	}
}
