package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.app.text.Messages;

public class ConceptTable extends BaseTable {

	public ConceptTable(DatabaseSession session) {
		super(session, "conceptos", Messages.get("conceptos"), 
					true, 136L);
		displayName = Messages.get("concepto");
	}
	
	/**
	 * Slot 135 is one below the 136 given to the constructor.
	 */
	public static ConceptTable getInstance() {
		return (ConceptTable) DatabaseSession.getInstance().baseTables.get(135);
	}
	
	@Override
	public void defineFields() {
		// The accounting link is added first, so nombre is field 1. selectedIndex and the
		// read-only flags depend on that order.
		addField(new ListField(this, "id_contabilidad", Messages.get("contabilidad"), 
				Tables.registry.get(131)));
		addField(new LookupField(this, "nombre", Messages.get("nombre"), 50));
		selectedIndex = 1;
		getField(0).setReadOnly(true);
		getField(1).setReadOnly(true);
		// Adds the contabilidad_por_defecto parameter to this table's subtotals.
		subtotals.add(Tables.subtotals.findDescriptor("contabilidad_por_defecto"));
	}
	
	@Override
	public void addRelations() {
		addRelation(new FilterColumn(Tables.registry.get(137), 
				(ListField) Tables.registry.get(137).getField(2)));
		super.addRelations();
	}
	
	/** Same as {@link #getInstance()}, under the name its callers use. */
	public static ConceptTable instance() {
		return getInstance();
	}
}
