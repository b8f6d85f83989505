/*
 * Sets up the kit-type table with name and observations fields and a filter column from field 7 of
 * table 171, built with false as its third argument.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterColumn;

public class KitTypes extends AttachmentBaseTable {

	public KitTypes(DatabaseSession session) {
		super(session, "tipos_kits", Messages.format("tiposDe1", new String[] { Messages.get("kits") }), true, 279L);
	}

	public static KitTypes getInstance() {
		return (KitTypes) DatabaseSession.getInstance().tables.get(278);
	}

	@Override
	public void defineFields() {
		addField(new LookupField(this, "nombre", Messages.get("nombre"), 50));
		addField(new LookupField(this, "observaciones", Messages.get("observaciones"), 80));
	}

	@Override
	public void addRelations() {
		// The cast needs field 7 of table 171 to be a ListField; otherwise ClassCastException is
		// thrown.
		addColumn(new FilterColumn(session.tables.get(171), (ListField) session.tables.get(171).getField(7), false));
		super.addRelations();
	}
}
