/*
 * Holds colour rules for tables. Each row has a name, notes, a priority, a table name, background
 * and foreground colours with fixed defaults, and a message. The table and colour columns are
 * locked, and the table at 26 is linked through its field 0.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.app.text.Messages;

public class TableColorTable extends AttachmentBaseTable {

	public TableColorTable(DatabaseSession session) {
		super(session, "colores_tabla", Messages.get("coloresDeTabla"), true, 
			26L);
		visible = true;
	}
	
	public static TableColorTable getInstance() {
		return (TableColorTable) DatabaseSession.getInstance().baseTables.get(25);
	}
	
	@Override
	public void defineFields() {
		addField(new LookupField(this, "nombre", Messages.get("nombre"), 50));
		addField(new LookupField(this, "observaciones", Messages.get("observaciones"), 80));
		addField(new RelationField(this, "prioridad", Messages.get("prioridad"), 4));
		addField(new LookupField(this, "tabla", Messages.get("tabla"), 50));
		addField(new RelationField(this, "color_fondo", Messages.get("colorDeFondo"), 
				10, -1));
		addField(new RelationField(this, "color_frente", Messages.get("colorDeFrente"), 
				10, -13421773));
		addField(new LookupField(this, "mensaje", Messages.get("mensaje"), 20));
		// Indexes follow addField order: 3 is tabla, 5 is color_frente and 4 is color_fondo.
		// prioridad and mensaje are left unlocked.
		getField(3).setLocked(true);
		getField(5).setLocked(true);
		getField(4).setLocked(true);
	}
	
	@Override
	public void addRelations() {
		// Field 0 of the table at 26 must be a ListField; the three flags go to FilterColumn as
		// given, before the base relations.
		addRelation(new FilterColumn(Tables.registry.get(26), 
				(ListField) Tables.registry.get(26).getField(0), 
					false, true, true));
		super.addRelations();
	}
}
