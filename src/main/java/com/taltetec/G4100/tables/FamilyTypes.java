/*
 * Sets up the family-type table with name and observations fields, leaves image untouched, and
 * adds one filter column from field 19 of table 75 before the base relations.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterColumn;

public class FamilyTypes extends AttachmentBaseTable {
	
	public FamilyTypes(DatabaseSession session) {
		super(session, "tipos_familia", Messages.format("tiposDe1", new String[] { Messages.get("familia") }), true, 283L);
	}
	
	public static FamilyTypes getInstance() {
		// The cast throws ClassCastException if slot 282 of the session's tables holds a different
		// class.
		return (FamilyTypes) DatabaseSession.getInstance().tables.get(282);
	}
	
	@Override
	public void defineFields() {
		addField(new LookupField(this, "nombre", Messages.get("nombre"), 50));
		addField(new LookupField(this, "observaciones", Messages.get("observaciones"), 80));
		selectedIndex = 0;
	}
	
	@Override
	public void addRelations() {
		addColumn(new FilterColumn(session.tables.get(75), (ListField) session.tables.get(75).getField(19)));
		super.addRelations();
	}
}
