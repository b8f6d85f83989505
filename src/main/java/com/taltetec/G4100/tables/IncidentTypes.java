/*
 * Describes the incident-type table: name and observations, priority and duration relation fields,
 * and category and kit lists fed from tables 271 and 171. addRelations attaches three filter
 * columns, one from table 84 and two from table 142, before the base relations run.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.filter.FilterColumn;

public class IncidentTypes extends AttachmentBaseTable {

	public IncidentTypes(DatabaseSession session) {
		super(session, "tipos_incidencias", Messages.format("tiposDe1", new String[] { Messages.get("incidencia") }), true, 82L);
		image = "ficheros-generico.png";
	}

	public static IncidentTypes getInstance() {
		return (IncidentTypes) DatabaseSession.getInstance().tables.get(81);
	}

	@Override
	public void defineFields() {
		addField(new LookupField(this, "nombre", Messages.get("nombre"), 50));
		addField(new LookupField(this, "observaciones", Messages.get("observaciones"), 80));
		addField(new RelationField(this, "prioridad", Messages.get("prioridad"), 3));
		addField(new RelationField(this, "duracion", Messages.get("duracion"), 3));
		// Both ListFields read their source tables from the session while defineFields runs, so
		// each gets whatever sits in slots 271 and 171 at that moment.
		addField(new ListField(this, "categoria", Messages.get("categoria"), session.tables.get(271)));
		addField(new ListField(this, "kit", Messages.get("kit"), session.tables.get(171)));
	}

	@Override
	public void addRelations() {
		addColumn(new FilterColumn(session.tables.get(84), (ListField) session.tables.get(84).getField(4)));
		// Table 142 contributes two columns, one for each of its list fields 92 and 125.
		addColumn(new FilterColumn(session.tables.get(142), (ListField) session.tables.get(142).getField(92)));
		addColumn(new FilterColumn(session.tables.get(142), (ListField) session.tables.get(142).getField(125)));
		super.addRelations();
	}
}
