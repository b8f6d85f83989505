/*
 * Builds the contract-type table with a single name field and ties it to field 67 of table 100
 * through a filter column, added before super.addRelations runs. getInstance returns the session's
 * table at slot 104.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterColumn;

public class ContractTypes extends AttachmentBaseTable {

	public ContractTypes(DatabaseSession session) {
		super(session, "tipos_contrato", Messages.format("tiposDe1", new String[] { Messages.get("contrato") }), true, 105L);
		image = "ficheros-generico.png";
	}

	public static ContractTypes getInstance() {
		return (ContractTypes) DatabaseSession.getInstance().tables.get(104);
	}

	@Override
	public void defineFields() {
		addField(new LookupField(this, "nombre", Messages.get("nombre"), 50));
	}

	@Override
	public void addRelations() {
		// The cast throws ClassCastException unless field 67 of table 100 is a ListField.
		addColumn(new FilterColumn(session.tables.get(100), (ListField) session.tables.get(100).getField(67)));
		super.addRelations();
	}
}
