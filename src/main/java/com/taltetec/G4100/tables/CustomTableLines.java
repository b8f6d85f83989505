package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.RelationField;

/**
 * Columns of the custom tables (lookup index 36). Each line belongs to a definition of
 * CustomTableDefinition and holds the column's caption, its encoded definition
 * ("id@@type@@parameters", see ColumnEditorPanel) and its position; CustomTable builds its
 * fields from these lines in position order.
 */
public class CustomTableLines extends Section {

	public CustomTableLines(DatabaseSession session) {
		// The id, 37, is one more than the slot that getInstance reads.
		super(session, "lineas_tablas_personalizadas", Messages.format("lineasDe1",
				new String[] {Messages.get("tablasPersonalizadas")}), false, 37L);
		visible = false;
	}

	/** The custom table columns at index 36. */
	public static CustomTableLines getInstance() {
		return (CustomTableLines)DatabaseSession.getInstance().sessionHelper.getComponent(36);
	}

	@Override
	public void defineFields() {
		// 0 owner definition (index 35), 1 caption, 2 encoded definition, 3 position.
		addItem(new ListField(this, "id_tabla", Messages.get("tabla"), context.sessionHelper.getComponent(35)));
		addItem(new LookupField(this, "nombre", Messages.get("nombre"), 50));
		addItem(new LookupField(this, "definicion", Messages.get("definicion"), 250));
		addItem(new RelationField(this, "posicion", Messages.get("posicion"), 3));
		getItem(0).setReadOnly(true);
		getItem(0).setRequired(true);
		summary = (ListField)getItem(0);
		firstItem = getItem(3);
	}
}
