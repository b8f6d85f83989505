/*
 * Defines the modelos_email table, which starts disabled, with name, subject, file, source-table
 * and inactive-flag columns. defineFields adds the columns and then tunes them by position, and
 * addRelations links the table as a filter column of registry table 108.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.app.text.Messages;

public class EmailModels extends AttachmentBaseTable {

	/*
	 * CONSTRUCTOR
	 */

	public EmailModels(DatabaseSession iDatabaseSession) {
		super(iDatabaseSession, "modelos_email", Messages.get("modelosEmail"), false, 38L);

		// Set after the super call, so this value overrides any value the base constructor gave
		// enabled.
		enabled = false;
	}

	/*
	 * STATIC INSTANCE
	 */

	public static EmailModels getInstance() {
		return (EmailModels) DatabaseSession.getInstance().registry.get(37);
	}

	/*
	 * INITIALIZE
	 */

	@Override
	public void defineFields() {
		addField(new LookupField(this,"nombre",Messages.get("nombre"),50));
		addField(new TextField(this,"asunto",Messages.get("asunto")));
		addField(new LookupField(this,"fichero",Messages.get("fichero"),100));
		// The choices are the registry's tables, from its table catalog.
		addField(new ListField(this,"tabla",Messages.get("tabla"),Tables.registry.getHelper()));
		addField(new ReferenceField(this,"no_activo",Messages.get("noActivo"),new BooleanValue(false)));

		// CONFIGURAR

		getItem(0).setReadOnly(true);
		// Counting in addField order, item 0 is nombre, and selectedIndex points at that same
		// first column.
		selectedIndex = 0;
		getItem(2).setLocked(true);
		getItem(2).setSortable(false);
		getItem(1).setLocked(true);
		getItem(1).setSortable(false);
		// Item 4, the no_activo flag, becomes the table's defaultItem.
		defaultItem = getItem(4);
	}

	@Override
	public void addRelations() {
		addFilterColumn(new FilterColumn(Tables.registry.get(108),(ListField)Tables.registry.get(108).getItem(17),false));
		super.addRelations();
	}

}
