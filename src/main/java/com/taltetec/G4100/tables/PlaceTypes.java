/*
 * Describes the place-type table with name and observations fields, false as the base
 * constructor's boolean, and a filter column from field 2 of table 138.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterColumn;

public class PlaceTypes extends AttachmentBaseTable {

	public PlaceTypes(DatabaseSession session) {
		super(session, "tipos_lugares", Messages.format("tiposDe1", new String[] { Messages.get("lugares") }), false, 274L);
	}

	public static PlaceTypes getInstance() {
		return (PlaceTypes) DatabaseSession.getInstance().tables.get(273);
	}

	@Override
	public void defineFields() {
		addField(new LookupField(this, "nombre", Messages.get("nombre"), 50));
		addField(new LookupField(this, "observaciones", Messages.get("observaciones"), 80));
	}

	@Override
	public void addRelations() {
		// The trailing false selects the same three-argument FilterColumn form that the kit, time
		// and vehicle type tables use.
		addColumn(new FilterColumn(session.tables.get(138), (ListField) session.tables.get(138).getField(2), false));
		super.addRelations();
	}
}
