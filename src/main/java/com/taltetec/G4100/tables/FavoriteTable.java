package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.app.text.Messages;

/**
 * Tabla favoritos
 * Detalles de la clase favoritos (favoritos).
 */
public class FavoriteTable extends Section {

/**
 * Constructor.
 */
public FavoriteTable(DatabaseSession session) {
	// The getter uses registry index 2, one below this id.
	super(session, "favoritos", Messages.get("favoritos"), false, 3);

	// This table will not be displayed.
	visible = false;
	checked = true;
}

/**
 * Returns the registered instance of this table.
 */
public static FavoriteTable getFavoriteTable() {

	// Throws ClassCastException if the registry entry at this index is not a FavoriteTable.
	return (FavoriteTable) DatabaseSession.getInstance().sessionHelper.get(2);
}

/**
 * All three fields get a null label, and none is made read-only.
 */
@Override
public void defineFields() {

	// It generates the list of fields.
	addItem(new LookupField(this, "tabla", null, 100));
	addItem(new RelationField(this, "id_externo", null, 9));
	addItem(new ListField(this, "id_agente", null, Tables.DefinitionRegistry.get(67)));
}

	/** Same as {@link #getFavoriteTable()}, under the name its callers use. */
	public static FavoriteTable getInstance() {
		return getFavoriteTable();
	}
}
