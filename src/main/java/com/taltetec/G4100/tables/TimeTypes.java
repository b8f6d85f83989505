/*
 * Builds the time-type table with name and observations fields, false as the base constructor's
 * boolean, and a filter column from field 5 of table 296 built with a false third argument.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterColumn;

public class TimeTypes extends AttachmentBaseTable {

	public TimeTypes(DatabaseSession session) {
		super(session, "tipos_tiempos", Messages.format("tiposDe1", new String[] { Messages.get("tiempos") }), false, 298L);
	}
	
	public static TimeTypes getInstance() {
		// The cast throws ClassCastException if slot 297 of the session's tables holds another
		// class.
		return (TimeTypes) DatabaseSession.getInstance().tables.get(297);
	}
	
	@Override
	public void defineFields() {
		addField(new LookupField(this, "nombre", Messages.get("nombre"), 50));
		addField(new LookupField(this, "observaciones", Messages.get("observaciones"), 80));
	}
	
	@Override
	public void addRelations() {
		addColumn(new FilterColumn(session.tables.get(296), (ListField) session.tables.get(296).getField(5), false));
		super.addRelations();
	}
}
