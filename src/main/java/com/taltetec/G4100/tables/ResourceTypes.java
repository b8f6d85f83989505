/*
 * Sets up the resource-type table with name and observations fields, sets selectedIndex to 0, and
 * adds a filter column from field 3 of table 302 before the base relations.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterColumn;

public class ResourceTypes extends AttachmentBaseTable {

	public ResourceTypes(DatabaseSession session) {
		super(session, "tipos_recursos", Messages.format("tiposDe1", new String[] { Messages.get("recursos") }), true, 302L);
		// Runs after super, so it replaces any displayName the base constructor set; it uses the
		// tipoDe1 key, not the tiposDe1 key given to super.
		displayName = Messages.format("tipoDe1", new String[] { Messages.get("recursos") });
	}

	public static ResourceTypes getInstance() {
		return (ResourceTypes) DatabaseSession.getInstance().tables.get(301);
	}

	@Override
	public void defineFields() {
		addField(new LookupField(this, "nombre", Messages.get("nombre"), 50));
		addField(new LookupField(this, "observaciones", Messages.get("observaciones"), 80));
		selectedIndex = 0;
	}

	@Override
	public void addRelations() {
		addColumn(new FilterColumn(session.tables.get(302), (ListField) session.tables.get(302).getField(3)));
		super.addRelations();
	}
}
