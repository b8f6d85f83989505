/*
 * Defines the schedule table ("horarios") with name, remarks and an inactive flag, and wires seven
 * relations from other tables. The first two are labelled with the "horarioSemanal" and
 * "diasEspeciales" messages and link through column 0 of their tables. The other five link through
 * fixed columns such as 66, 21 and 98 of other tables and carry no label.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.datetime.BooleanValue;

public class ScheduleTable extends AttachmentBaseTable
{
	public ScheduleTable(DatabaseSession databaseSession)
	{
		super(databaseSession, "horarios", Messages.get("horarios"), true, 239L);
	}

	public static ScheduleTable instance()
	{
		// Returns the shared definition at registry slot 238; the cast fails if that slot holds
		// another class.
		return (ScheduleTable) DatabaseSession.getInstance().definitionRegistry.getTable(238);
	}

	@Override
	public void defineFields()
	{
		addField(new LookupField(this, "nombre", Messages.get("nombre"), 50));
		addField(new LookupField(this, "observaciones", Messages.get("observaciones"), 80));
		addField(new ReferenceField(this, "no_activo", Messages.get("noActivo"), new BooleanValue(false)));
		selectedIndex = 0;
		// defaultItem is no_activo (field 2).
		defaultItem = getField(2);
		// Only the name column is marked read-only; the other two carry no flags.
		getField(0).setReadOnly(true);
	}

	@Override
	public void addRelations()
	{
		// The labelled form takes three flags and a caption; the unlabelled relations below pass a
		// single false.
		addRelation(new FilterColumn(Tables.DefinitionRegistry.getTable(239), (ListField) Tables
			.DefinitionRegistry.getTable(239).getField(0), false, false, true, Messages
			.get("horarioSemanal")));
		addRelation(new FilterColumn(Tables.DefinitionRegistry.getTable(240), (ListField) Tables
			.DefinitionRegistry.getTable(240).getField(0), false, false, true, Messages
			.get("diasEspeciales")));
		// These indexes point into other tables' field lists; if one of those tables inserts or
		// removes a column before the index, the ListField cast fails or a different column is
		// linked.
		addRelation(new FilterColumn(Tables.DefinitionRegistry.getTable(57), (ListField) Tables
			.DefinitionRegistry.getTable(57).getField(66), false));
		addRelation(new FilterColumn(Tables.DefinitionRegistry.getTable(86), (ListField) Tables
			.DefinitionRegistry.getTable(86).getField(21), false));
		addRelation(new FilterColumn(Tables.DefinitionRegistry.getTable(142), (ListField) Tables
			.DefinitionRegistry.getTable(142).getField(98), false));
		addRelation(new FilterColumn(Tables.DefinitionRegistry.getTable(67), (ListField) Tables
			.DefinitionRegistry.getTable(67).getField(21), false));
		addRelation(new FilterColumn(Tables.DefinitionRegistry.getTable(351), (ListField) Tables
			.DefinitionRegistry.getTable(351).getField(6), false));
		super.addRelations();
	}
	/** Same as {@link #instance()}, under the name its callers use. */
	public static ScheduleTable getInstance() {
		return instance();
	}
}
