/*
 * Builds the fuel-type table from a name, a DecimalField price and observations, then locks all
 * three read-only. addRelations adds a filter column from field 5 of table 332. getInstance reads
 * slot 331.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterColumn;

public class FuelTypes extends AttachmentBaseTable {

	public FuelTypes(DatabaseSession session) {
		super(session, "tipos_combustible", Messages.format("tiposDe1", new String[] { Messages.get("combustible") }), true, 332L);
		image = "ficheros-generico.png";
	}

	public static FuelTypes getInstance() {
		return (FuelTypes) DatabaseSession.getInstance().tables.get(331);
	}

	@Override
	public void defineFields() {
		addField(new LookupField(this, "nombre", Messages.get("nombre"), 50));
		addField(new DecimalField(this, "precio", Messages.get("precio"), 4));
		addField(new LookupField(this, "observaciones", Messages.get("observaciones"), 120));
		// The indices 0, 1 and 2 follow the addField order above, so inserting a field earlier
		// would change which field each call locks.
		getField(0).setReadOnly(true);
		getField(1).setReadOnly(true);
		getField(2).setReadOnly(true);
	}

	@Override
	public void addRelations() {
		addColumn(new FilterColumn(session.tables.get(332), (ListField) session.tables.get(332).getField(5)));
		super.addRelations();
	}
}
