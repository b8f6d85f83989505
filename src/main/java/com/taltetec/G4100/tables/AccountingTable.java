/*
 * Defines the accounting table. Each row ties the company in the table at 86 to a nombre, a
 * referencia and an ejercicio, with start, end and consolidated dates. Each row also links to a
 * previous and a next row of this same table and holds three references into the table at 136.
 * defineFields adds the columns in a fixed order, and the index-based calls and the three
 * accessors below depend on that order. addRelations adds the tables at 133, 135 and 136 before
 * the base relations.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.app.text.Messages;

public class AccountingTable extends BaseTable {

	public AccountingTable(DatabaseSession session) {
		super(session, "contabilidades", Messages.get("contabilidades"), true, 132L);
		image = "contabilidad.png";
		displayName = Messages.get("contabilidad");
	}

	public static AccountingTable getInstance() {
		// This reads the static session, not the session passed to the constructor. The cast
		// throws ClassCastException if slot 131 holds another table type.
		return (AccountingTable) DatabaseSession.getInstance().baseTables.get(131);
	}
	
	@Override
	public void defineFields() {
		addField(new ListField(this, "id_empresa", Messages.get("empresa"), 
				Tables.registry.get(86)));
		addField(new LookupField(this, "nombre", Messages.get("nombre"), 50));
		addField(new LookupField(this, "referencia", Messages.get("referencia"), 50));
		addField(new LookupField(this, "ejercicio", Messages.get("ejercicio"), 12));
		// Both neighbour links point back at this same table, so accountings can be chained in
		// either direction.
		addField(new ListField(this, "id_contabilidad_anterior", Messages.get("contabilidadAnterior"), this));
		addField(new ListField(this, "id_contabilidad_siguiente", Messages.get("contabilidadSiguiente"), this)); 
		addField(new ImageField(this, "fecha_inicial", Messages.get("fechaInicial"), new CalendarDate(false)));
		addField(new ImageField(this, "fecha_final", Messages.get("fechaFinal"), new CalendarDate(false)));
		addField(new ImageField(this, "fecha_consolidada", Messages.get("fechaConsolidada"), 
				new CalendarDate(false)));
		addField(new TextField(this, "observaciones", Messages.get("observaciones")));
		// The three entry references share one target table, a default of 0 and the extra argument
		// 1; only the column and the label differ.
		addField(new ListField(this, "id_asiento", Messages.get("apertura"), 
				Tables.registry.get(136), new LongValue(0L), 1));
		addField(new ListField(this, "id_regularizacion", Messages.get("regularizacion"), 
				Tables.registry.get(136), new LongValue(0L), 1));
		addField(new ListField(this, "id_cierre", Messages.get("cierre"), 
				Tables.registry.get(136), new LongValue(0L), 1));
		addField(new ReferenceField(this, "no_activo", Messages.get("noActivo"), 
				new BooleanValue(false)));
		// Indexes count from 0 in addField order: 1 is nombre, 10 is id_asiento and 13 is
		// no_activo, so moving an addField call shifts all three.
		selectedIndex = 1;
		getField(10).setSortable(false);
		defaultItem = getField(13);
	}
	
	@Override
	public void addRelations() {
		// Each relation casts field 0 of the other table to ListField, so that table must already
		// be registered with a ListField first.
		addRelation(new FilterColumn(Tables.registry.get(133), 
				(ListField) Tables.registry.get(133).getField(0)));
		addRelation(new FilterColumn(Tables.registry.get(135), 
				(ListField) Tables.registry.get(135).getField(0)));
		addRelation(new FilterColumn(Tables.registry.get(136), 
				(ListField) Tables.registry.get(136).getField(0)));
		super.addRelations();
	}
	/** Same as {@link #getInstance()}, under the name its callers use. */
	public static AccountingTable instance() {
		return getInstance();
	}

	/**
	 * The three fields of a reference to an accounting, in the order a ReferenceValue takes them:
	 * the key, the code and the name.
	 */
	public Field getFirstField() {
		return getHelper();
	}

	public Field getSecondField() {
		return getAuxiliaryField();
	}

	public Field getThirdField() {
		// Field 1 is nombre, the second column added in defineFields.
		return getField(1);
	}
}
