/*
 * Sets up the space table "espacios" with a name and a remark. The name is read-only and
 * selectedIndex is 0, and one filter column from field 4 of table 138 is added ahead of the
 * superclass relations.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.app.text.Messages;

public class SpaceEntity extends AttachmentBaseTable {
	public SpaceEntity(DatabaseSession ParentSession) {
		super(ParentSession, "espacios", Messages.get("espacios"), true, 351L);
		displayName = Messages.get("espacio");
	}
	public static SpaceEntity getInstance() {
		// Registry number 350 is one below the 351L passed to the superclass. It is also the long
		// that DossierEntity passes to its own superclass.
		return (SpaceEntity)DatabaseSession.getInstance().sessionHelper.getTable(350);
	}
	@Override
	public void defineFields() {
		addField(new LookupField(this, "nombre", Messages.get("nombre"), 80));
		addField(new LookupField(this, "observaciones", Messages.get("observaciones"), 150));
		selectedIndex = 0;
		getField(0).setReadOnly(true);
	}
	@Override
	public void addRelations() {
		// This column passes false and gives no label of its own, like the company columns.
		addFilterColumn(new FilterColumn(Tables.registry.getTable(138), (ListField)Tables.registry.getTable(138).getField(4), false));
		super.addRelations();
	}
}
