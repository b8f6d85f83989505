/*
 * Declares a table that relates records of one section to each other. Both list fields point at
 * the section found by the same id, one as parent and one as child. A position field orders the
 * rows.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.app.text.Messages;

/**
 * Artículos relacionados
 */


public class RelatedArticles extends Section {

	public RelatedArticles(DatabaseSession context) {
		super(context, "articulos_relacionados", Messages.get("articulosRelacionados"), false, 177L);
	}

	@Override
	public void defineFields() {

		addItem(new ListField(this, "id_articulo_padre", Messages.get("articuloPadre"), context.sessionHelper.find(64)));
		// It targets the same section as the parent field above, so each row links two records of
		// that section.
		addItem(new ListField(this, "id_articulo", Messages.get("articulo"), context.sessionHelper.find(64)));
		addItem(new RelationField(this, "posicion", Messages.get("posicion"), 3));

		getItem(0).setReadOnly(true);
		getItem(1).setReadOnly(true);

		getItem(0).setRequired(true);

		// The position field at index 2 is locked, and it is also set as firstItem below.
		getItem(2).setLocked(true);

		firstItem = getItem(2);
		// The cast holds only while index 0 is the parent ListField added first.
		summary = (ListField)getItem(0);

	}

	public static RelatedArticles instance() {
		return (RelatedArticles) DatabaseSession.getInstance().sessionHelper.find(176);
	}

	/** Same as {@link #instance()}, under the name its callers use. */
	public static RelatedArticles getInstance() {
		// This delegates, so both names return the same session-held table.
		return instance();
	}
}
