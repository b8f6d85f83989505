/*
 * Defines the metodos_campania table on top of AttachmentBaseTable: a single nombre lookup column
 * and one filter column tying it to item 14 of registry table 62. getInstance returns the shared
 * object from the session registry rather than building a new one.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.app.text.Messages;

public class CampaignMethods extends AttachmentBaseTable {

	/*
	 * CONSTRUCTOR
	 */

	public CampaignMethods(DatabaseSession iDatabaseSession) {
		// The title fills the metodosDe1 message with the localized campana word.
		super(iDatabaseSession, "metodos_campania", Messages.format("metodosDe1", new String[]{Messages.get("campana")}), true, 340L);
		
		image = "ficheros-generico.png";
	}

	/*
	 * STATIC INSTANCE
	 */

	public static CampaignMethods getInstance() {
		return (CampaignMethods) DatabaseSession.getInstance().registry.get(339);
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
		addFilterColumn(new FilterColumn(Tables.registry.get(62),(ListField)Tables.registry.get(62).getItem(14),false));
		super.addRelations();
	}

}
