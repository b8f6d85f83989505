/*
 * Defines the movilidades table with a single nombre lookup column and a generic file image;
 * addRelations adds a filter column over item 22 of registry table 67, passing false, before the
 * base relations.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.app.text.Messages;

public class Mobilities extends AttachmentBaseTable {

	/*
	 * CONSTRUCTOR
	 */

	public Mobilities(DatabaseSession iDatabaseSession) {
		super(iDatabaseSession, "movilidades", Messages.get("movilidades"), true, 190L);
		
		// Assigned after super, so it replaces any image the base constructor set.
		image = "ficheros-generico.png";
	}

	/*
	 * STATIC INSTANCE
	 */

	public static Mobilities getInstance() {
		return (Mobilities) DatabaseSession.getInstance().registry.get(189);
	}

	/*
	 * INITIALIZE
	 */

	@Override
	public void defineFields() {
		addField(new LookupField(this, "nombre", Messages.get("nombre"), 50));
	}

	@Override
	public void addRelations() {
		addFilterColumn(new FilterColumn(Tables.registry.get(67),(ListField)Tables.registry.get(67).getItem(22),false));
		super.addRelations();
	}

}
