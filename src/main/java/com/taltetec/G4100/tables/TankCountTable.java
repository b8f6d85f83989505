/*
 * Declares the tank-count table: five fields, three of them read-only and the execution flag
 * locked, all picked by their order of addition, and a "lineas" link from table 308 back to a
 * count before the inherited relations.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.app.text.Messages;

/**
 * Esta tabla almacena los datos de los recuentos de depósito.
 * 
 */
public class TankCountTable extends AttachmentBaseTable {
	/**
	 * Constructor
	 * 
	 * @param session
	 *            Identificador de la sesión.
	 */
	public TankCountTable(DatabaseSession session) {
		// The constructor passes 308, the same number used for the linked lines table in
		// addRelations, while getInstance looks the table up as 307.
		super(session, "recuentos_deposito", Messages.get("recuentosDeDeposito"), true, 308L);
	}

	public static TankCountTable getInstance() {
		// Resolves the shared instance as table 307 of the current session's helper and casts it
		// to this type.
		return (TankCountTable) DatabaseSession.getInstance().sessionHelper.getTable(307);
	}

	/**
	 * Define los campos de la tabla.
	 */
	@Override
	public void defineFields() {
		addItem(new LookupField(this, "nombre", Messages.get("nombre"), 50));
		addItem(new ImageField(this, "fecha", Messages.get("fecha"), new CalendarDate(true)));
		addItem(new ListField(this, "responsable", Messages.get("responsable"), DefinitionRegistry.tables.getTable(67)));
		addItem(new ListField(this, "pesona", Messages.get("persona"), DefinitionRegistry.tables.getTable(57)));
		addItem(new ReferenceField(this, "ejecutado", Messages.get("ejecutado"), new BooleanValue(false)));

		// Indices 0, 1 and 3 are nombre, fecha and pesona; index 4, ejecutado, gets setLocked
		// instead.
		getItem(0).setReadOnly(true);
		getItem(1).setReadOnly(true);
		getItem(3).setReadOnly(true);
		getItem(4).setLocked(true);
	}

	/**
	 * Define las relaciones de la tabla.
	 */
	@Override
	public void addRelations() {
		addAction(new FilterColumn(DefinitionRegistry.tables.getTable(308), (ListField) DefinitionRegistry.tables.getTable(308).getItem(0), Messages.get("lineas")));
		super.addRelations();
	}
}
