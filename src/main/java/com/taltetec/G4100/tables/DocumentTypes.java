/*
 * Describes the document-type table: one LookupField for the name, image set to
 * ficheros-generico.png, and a filter column from field 5 of table 70.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterColumn;

public class DocumentTypes extends AttachmentBaseTable {
	
	public DocumentTypes(DatabaseSession session) {
		super(session, "tipos_documento", Messages.format("tiposDe1", new String[] { Messages.get("documento") }), true, 70L);
		image = "ficheros-generico.png";
	}
	
	public static DocumentTypes getInstance() {
		// Returns the table stored at slot 69 of the shared session; the cast throws if another
		// class sits there.
		return (DocumentTypes) DatabaseSession.getInstance().tables.get(69);
	}
	
	@Override
	public void defineFields() {
		addField(new LookupField(this, "nombre", Messages.get("nombre"), 50));
	}
	
	@Override
	public void addRelations() {
		addColumn(new FilterColumn(session.tables.get(70), (ListField) session.tables.get(70).getField(5)));
		super.addRelations();
	}
}
