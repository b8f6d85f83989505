/*
 * Defines the partner-group table ("grupos") over AttachmentBaseTable, with name, notes, inactive
 * flag and remarks columns and one relation from another table. Besides the plural title passed to
 * the base constructor, it sets a singular displayName from the "grupo" message.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.datetime.BooleanValue;

public class PartnerGroupTable extends AttachmentBaseTable
{
	public PartnerGroupTable(DatabaseSession databaseSession)
	{
		super(databaseSession, "grupos", Messages.get("grupos"), true, 72L);
		image = "asociados.png";
		displayName = Messages.get("grupo");
	}

	public static PartnerGroupTable instance()
	{
		// Returns the shared definition at registry slot 71; the cast fails if that slot holds
		// another class.
		return (PartnerGroupTable) DatabaseSession.getInstance().definitionRegistry.getTable(71);
	}

	@Override
	public void defineFields()
	{
		addField(new LookupField(this, "nombre", Messages.get("nombre"), 50));
		addField(new TextField(this, "notas", Messages.get("notas")));
		addField(new ReferenceField(this, "no_activo", Messages.get("noActivo"), new BooleanValue(false)));
		addField(new LookupField(this, "observaciones", Messages.get("observaciones"), 120));
		selectedIndex = 0;
		// defaultItem is no_activo (field 2); inserting fields before it changes that index.
		defaultItem = getField(2);
	}

	@Override
	public void addRelations()
	{
		// Links through column 0 of the related table and labels the relation with the "personas"
		// message; reordering that table's columns breaks the ListField cast or links the wrong
		// column.
		addRelation(new FilterColumn(Tables.DefinitionRegistry.getTable(72), (ListField) Tables
			.DefinitionRegistry.getTable(72).getField(0), Messages.get("personas")));
		super.addRelations();
	}
	/** Same as {@link #instance()}, under the name its callers use. */
	public static PartnerGroupTable getInstance() {
		return instance();
	}
}
