/*
 * Describes the vehicle-type table with name and observations fields and a filter column from
 * field 2 of table 290, created with a false third argument and added before the base relations.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterColumn;

public class VehicleTypes extends AttachmentBaseTable {
	
	public VehicleTypes(DatabaseSession session) {
		super(session, "tipos_vehiculos", Messages.format("tiposDe1", new String[] { Messages.get("vehiculos") }), false, 292L);
	}
	
	public static VehicleTypes getInstance() {
		// The cast throws ClassCastException if slot 291 holds a class other than VehicleTypes.
		return (VehicleTypes) DatabaseSession.getInstance().tables.get(291);
	}
	
	@Override
	public void defineFields() {
		addField(new LookupField(this, "nombre", Messages.get("nombre"), 50));
		addField(new LookupField(this, "observaciones", Messages.get("observaciones"), 80));
	}
	
	@Override
	public void addRelations() {
		addColumn(new FilterColumn(session.tables.get(290), (ListField) session.tables.get(290).getField(2), false));
		super.addRelations();
	}
}
