/*
 * Describes the clasificaciones_incidencias table with one nombre lookup field and one filter
 * column taken from field 14 of CodeTable.tables entry 84, the same number passed to the
 * superclass constructor.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterColumn;

public class IncidentClassificationTable extends AttachmentBaseTable {

	public IncidentClassificationTable(DatabaseSession db) {
		super(db, "clasificaciones_incidencias", Messages.format("clasificacionesDe1", new String[]{Messages.get("incidencias")}), true, 84L);
		image = "ficheros-generico.png";
	}

	public static IncidentClassificationTable getInstance()
	{
		// Fetches the instance stored under key 83; the cast fails if another type is stored
		// there.
		return (IncidentClassificationTable) DatabaseSession.getInstance().sessionHelper.get(83);
	}

	@Override
	public void defineFields()
	{
		addField(new LookupField(this, "nombre", Messages.get("nombre"), 50)); //nombre
	}

	@Override
	public void addRelations()
	{
		addColumn(new FilterColumn(CodeTable.tables.get(84), (ListField) CodeTable.tables.get(84).getField(14)));
		super.addRelations();
	}
}
