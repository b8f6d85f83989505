/*
 * Lists named communities with notes; nombre is the selected column and cannot be edited, and the
 * table at 53 is linked through its field 2.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.app.text.Messages;

public class CommunityTable extends AttachmentBaseTable {

	public CommunityTable(DatabaseSession session) {
		super(session, "comunidades", Messages.get("comunidades"), true, 
				258L);
	}

	public static CommunityTable getInstance() {
		return (CommunityTable) DatabaseSession.getInstance().baseTables.get(257);
	}
	
	@Override
	public void defineFields() {
		addField(new LookupField(this, "nombre", Messages.get("nombre"), 50));
		addField(new LookupField(this, "observaciones", Messages.get("observaciones"), 80));
		selectedIndex = 0;
		getField(0).setReadOnly(true);
	}
	
	@Override
	public void addRelations() {
		// The cast requires field 2 of the table at 53 to be a ListField; the base relations are
		// added after this one.
		addRelation(new FilterColumn(Tables.registry.get(53), 
				(ListField) Tables.registry.get(53).getField(2)));
		super.addRelations();
	}
}
