/*
 * Describes the relation-type table with name and observations fields and one filter column from
 * field 2 of table 253, created with the relaciones message as its third argument. getInstance
 * returns slot 252.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterColumn;

public class RelationTypes extends AttachmentBaseTable {

	public RelationTypes(DatabaseSession session) {
		super(session, "tipos_relacion", Messages.format("tiposDe1", new String[] { Messages.get("relacion") }), false, 253L);
	}

	public static RelationTypes getInstance() {
		// The cast throws ClassCastException if another class sits at slot 252.
		return (RelationTypes) DatabaseSession.getInstance().tables.get(252);
	}

	@Override
	public void defineFields() {
		addField(new LookupField(this, "nombre", Messages.get("nombre"), 50));
		addField(new LookupField(this, "observaciones", Messages.get("observaciones"), 80));
	}

	@Override
	public void addRelations() {
		addColumn(new FilterColumn(session.tables.get(253), (ListField) session.tables.get(253).getField(2), Messages.get("relaciones")));
		super.addRelations();
	}
}
