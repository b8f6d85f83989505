/*
 * Describes the jobs table, whose title uses the plain trabajos message instead of the tiposDe1
 * pattern, with name, observations and a tiempo relation field, plus a filter column from field 1
 * of table 180.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.filter.FilterColumn;

public class Jobs extends AttachmentBaseTable {

	public Jobs(DatabaseSession session) {
		super(session, "trabajos", Messages.get("trabajos"), true, 160L);
	}

	public static Jobs getInstance() {
		// The cast throws ClassCastException if slot 159 of the session's tables holds another
		// class.
		return (Jobs) DatabaseSession.getInstance().tables.get(159);
	}

	@Override
	public void defineFields() {
		addField(new LookupField(this, "nombre", Messages.get("nombre"), 50));
		addField(new LookupField(this, "observaciones", Messages.get("observaciones"), 80));
		addField(new RelationField(this, "tiempo", Messages.get("tiempo"), 4));
	}

	@Override
	public void addRelations() {
		addColumn(new FilterColumn(session.tables.get(180), (ListField) session.tables.get(180).getField(1)));
		super.addRelations();
	}
}
