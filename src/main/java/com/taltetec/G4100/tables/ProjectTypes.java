/*
 * Builds the project-type table from name, observations, notes and a no_activo flag given
 * BooleanValue(false); the name is read-only and defaultItem is tied to the flag. addRelations
 * adds a column from field 0 of table 312, built with the tareas message, and a plain column from
 * field 4 of table 107, then the base relations.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.filter.FilterColumn;

public class ProjectTypes extends AttachmentBaseTable {

	public ProjectTypes(DatabaseSession session) {
		super(session, "tipos_proyecto", Messages.format("tiposDe1", new String[] { Messages.get("proyecto") }), true, 106L);
		image = "ficheros-generico.png";
	}

	public static ProjectTypes getInstance() {
		return (ProjectTypes) DatabaseSession.getInstance().tables.get(105);
	}

	@Override
	public void defineFields() {
		addField(new LookupField(this, "nombre", Messages.get("nombre"), 50));
		addField(new LookupField(this, "observaciones", Messages.get("observaciones"), 120));
		// TextField takes no size argument, unlike the two LookupFields above it.
		addField(new TextField(this, "notas", Messages.get("notas")));
		addField(new ReferenceField(this, "no_activo", Messages.get("noActivo"), new BooleanValue(false)));
		// defaultItem points at the "no_activo" flag, so this must follow that addField.
		// Reordering the four fields shifts what index 3 picks.
		defaultItem = getField(3);
		selectedIndex = 0;
		// Only the name field is locked; observaciones, notas and no_activo stay editable.
		getField(0).setReadOnly(true);
	}

	@Override
	public void addRelations() {
		addColumn(new FilterColumn(session.tables.get(312), (ListField) session.tables.get(312).getField(0), Messages.get("tareas")));
		addColumn(new FilterColumn(session.tables.get(107), (ListField) session.tables.get(107).getField(4)));
		super.addRelations();
	}
}
