package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.app.text.Messages;

/**
 * Tabla favoritos_articulos_personas
 * Detalles de la clase favoritos_articulos_personas (articulos favoritos por persona).
 */
public class FavoriteArticlePersonTable extends Section {

/**
 * Constructor.
 */
public FavoriteArticlePersonTable(DatabaseSession session) {
	// This table sets no checked flag and has no static getter.
	super(session, "favoritos_articulos_personas", Messages.get("favoritosArticulosPersonas"), false, 229);

	// This table will not be displayed.
	visible = false;
}

/**
 * Both fields are made read-only by index, so the order of the addItem calls matters.
 */
@Override
public void defineFields() {

	// It generates the list of fields.
	addItem(new ListField(this, "id_persona", Messages.get("persona"), Tables.DefinitionRegistry.get(57)));
	addItem(new ListField(this, "id_articulo", Messages.get("articulo"), Tables.DefinitionRegistry.get(64)));

	// Non-editable fields.
	getItem(0).setReadOnly(true);
	getItem(1).setReadOnly(true);
}

}
