/*
 * Defines the metodos table with a single nombre lookup column and a generic file image.
 * addRelations registers one filter column over item 5 of registry table 107, then runs the base
 * relations.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.app.text.Messages;

public class Methods extends AttachmentBaseTable {

	/*
	 * CONSTRUCTOR
	 */

	public Methods(DatabaseSession iDatabaseSession) {
		super(iDatabaseSession, "metodos", Messages.get("metodos"), true, 107L);
		
		image = "ficheros-generico.png";
	}

	/*
	 * STATIC INSTANCE
	 */

	public static Methods getInstance() {
		// Key 106 is one below the 107L passed to the constructor, the same gap seen in the
		// sibling tables.
		return (Methods) DatabaseSession.getInstance().registry.get(106);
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
		addFilterColumn(new FilterColumn(Tables.registry.get(107),(ListField)Tables.registry.get(107).getItem(5)));
		super.addRelations();
	}

}
