/*
 * Sets up the intervention-type table with name and observations fields and no image, and links it
 * to field 1 of table 150 through a filter column.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterColumn;

public class InterventionTypes extends AttachmentBaseTable {

	public InterventionTypes(DatabaseSession session) {
		super(session, "tipos_intervenciones", Messages.format("tiposDe1", new String[] { Messages.get("intervenciones") }), true, 152L);
	}

	public static InterventionTypes getInstance() {
		return (InterventionTypes) DatabaseSession.getInstance().tables.get(151);
	}

	@Override
	public void defineFields() {
		addField(new LookupField(this, "nombre", Messages.get("nombre"), 50));
		addField(new LookupField(this, "observaciones", Messages.get("observaciones"), 80));
	}
	
	@Override
	public void addRelations() {
		// Unlike most of its siblings, this FilterColumn also receives the intervenciones message
		// as a third argument.
		addColumn(new FilterColumn(session.tables.get(150), (ListField) session.tables.get(150).getField(1), Messages.get("intervenciones")));
		super.addRelations();
	}
}
