/*
 * Defines the metodos_captacion table: nombre and observaciones lookup columns plus a responsable
 * list field whose choices come from registry table 67. addRelations adds it as filter columns of
 * registry tables 57 and 142, then lets the base class add its own relations.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.app.text.Messages;

public class CaptationMethods extends AttachmentBaseTable {

	/*
	 * CONSTRUCTOR
	 */

	public CaptationMethods(DatabaseSession iDatabaseSession) {
		super(iDatabaseSession, "metodos_captacion", Messages.get("metodosCaptacion"), true, 264L);
	}

	/*
	 * STATIC INSTANCE
	 */

	public static CaptationMethods getInstance() {
		// The object is cast after it is fetched from the session registry, so a
		// ClassCastException follows if key 263 holds another table type.
		return (CaptationMethods) DatabaseSession.getInstance().registry.get(263);
	}

	/*
	 * INITIALIZE
	 */

	@Override
	public void defineFields() {
		addField(new LookupField(this, "nombre", Messages.get("nombre"), 50));
		addField(new ListField(this, "responsable", Messages.get("responsable"), Tables.registry.get(67)));
		addField(new LookupField(this, "observaciones", Messages.get("observaciones"), 80));
	}

	@Override
	public void addRelations() {
		addFilterColumn(new FilterColumn(Tables.registry.get(57),(ListField)Tables.registry.get(57).getItem(89)));
		addFilterColumn(new FilterColumn(Tables.registry.get(142),(ListField)Tables.registry.get(142).getItem(132)));
		
		super.addRelations();
	}

}
