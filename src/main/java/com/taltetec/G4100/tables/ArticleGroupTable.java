/*
 * Defines the article-group table ("gruposART") on top of AttachmentBaseTable, with name, notes,
 * inactive flag and remarks columns plus two relations from other tables. Callers get the shared
 * definition through instance() or getInstance(), which read it from the current session's
 * definition registry instead of building a new object.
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

public class ArticleGroupTable extends AttachmentBaseTable
{
	public ArticleGroupTable(DatabaseSession databaseSession)
	{
		super(databaseSession, "gruposART", Messages.get("gruposDeArticulos"), true,
			74L);
		image = "grupoArticulos.png";
	}

	public static ArticleGroupTable instance()
	{
		// The cast fails with a ClassCastException if registry slot 73 holds a different table
		// class.
		return (ArticleGroupTable) DatabaseSession.getInstance().definitionRegistry.getTable(73);
	}

	@Override
	public void defineFields()
	{
		addField(new LookupField(this, "nombre", Messages.get("nombre"), 50));
		addField(new TextField(this, "notas", Messages.get("notas")));
		addField(new ReferenceField(this, "no_activo", Messages.get("noActivo"), new BooleanValue(false)));
		addField(new LookupField(this, "observaciones", Messages.get("observaciones"), 120));
		selectedIndex = 0;
		// defaultItem is no_activo (field 2).
		defaultItem = getField(2);
	}

	@Override
	public void addRelations()
	{
		// Both relations find their linking column by position in another table's field list, so
		// reordering those tables' fields breaks the ListField cast or links the wrong column.
		addRelation(new FilterColumn(Tables.DefinitionRegistry.getTable(74), (ListField) Tables
			.DefinitionRegistry.getTable(74).getField(0), Messages.get("articulos")));
		addRelation(new FilterColumn(Tables.DefinitionRegistry.getTable(235), (ListField) Tables
			.DefinitionRegistry.getTable(235).getField(1), false));
		// Called after the two relations above, so the inherited relations are added after them.
		super.addRelations();
	}
	/** Same as {@link #instance()}, under the name its callers use. */
	public static ArticleGroupTable getInstance() {
		return instance();
	}
}
