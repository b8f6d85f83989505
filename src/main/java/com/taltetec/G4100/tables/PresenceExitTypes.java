/*
 * Sets up the presence-exit type table, named from the pausaPresencia message, with one name
 * field, image ficheros-generico.png, and a filter column from field 3 of table 269 built with a
 * false third argument.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterColumn;

public class PresenceExitTypes extends AttachmentBaseTable {
	
	public PresenceExitTypes(DatabaseSession session) {
		super(session, "tipos_salida_presencia", Messages.format("tiposDe1", new String[] { Messages.get("pausaPresencia") }), true, 381L);
		image = "ficheros-generico.png";
	}

	public static PresenceExitTypes getInstance() {
		// The cast throws ClassCastException if slot 380 holds a different class.
		return (PresenceExitTypes) DatabaseSession.getInstance().tables.get(380);
	}
	
	@Override
	public void defineFields() {
		addField(new LookupField(this, "nombre", Messages.get("nombre"), 50));
	}
	
	@Override
	public void addRelations() {
		addColumn(new FilterColumn(session.tables.get(269), (ListField) session.tables.get(269).getField(3), false));
		super.addRelations();
	}
}
