/*
 * Defines the dashboard table, which holds only a read-only name, and links the table at 383 as a
 * relation labelled with the informesDeMando message.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.app.text.Messages;

public class DashboardTable extends AttachmentBaseTable {

	public DashboardTable(DatabaseSession session) {
		super(session, "cuadros_mando", Messages.get("cuadrosDeMando"), true, 383L);
		displayName = Messages.get("cuadroDeMando");
	}

	public static DashboardTable getInstance() {
		return (DashboardTable) DatabaseSession.getInstance().baseTables.get(382);
	}
	
	@Override
	public void defineFields() {
		addField(new LookupField(this, "nombre", Messages.get("nombre"), 50));
		getField(0).setReadOnly(true);
		selectedIndex = 0;
	}
	
	@Override
	public void addRelations() {
		// Field 0 of the table at 383 must be a ListField; the three flags and the label go to
		// FilterColumn as given.
		addRelation(new FilterColumn(Tables.registry.get(383), 
				(ListField) Tables.registry.get(383).getField(0), 
				false, false, true, Messages.get("informesDeMando")));
		super.addRelations();
	}
}
