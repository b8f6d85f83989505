/*
 * Defines the saved-import table ("importaciones_guardadas"): name, origin, destination, two
 * two-wide action codes for new and repeated records, and notes. It turns autoCommit off for this
 * table, marks the name read-only and locks the next four columns. It also registers one relation
 * from a table whose column 0 points here.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.filter.FilterColumn;

public class SavedImportTable extends AttachmentBaseTable
{
	public SavedImportTable(DatabaseSession databaseSession)
	{
		super(databaseSession, "importaciones_guardadas", Messages.get("importacionesGuardadas"),
			true, 5L);
		// Assigned after the super call, so it replaces whatever value the base constructor left.
		autoCommit = false;
		image = "importar.png";
	}

	public static SavedImportTable instance()
	{
		// Returns the shared definition at registry slot 4; the cast fails if that slot holds
		// another class.
		return (SavedImportTable) DatabaseSession.getInstance().definitionRegistry.getTable(4);
	}

	@Override
	public void defineFields()
	{
		addField(new LookupField(this, "nombre", Messages.get("nombre"), 50));
		addField(new TextField(this, "origen", Messages.get("origen")));
		addField(new LookupField(this, "destino", Messages.get("destino"), 50));
		addField(new RelationField(this, "accion_nuevo", Messages.get("nuevo"), 2));
		addField(new RelationField(this, "accion_repetido", Messages.get("repetido"), 2));
		addField(new TextField(this, "notas", Messages.get("notas")));
		selectedIndex = 0;
		// The flags go by index: a column inserted before position 4 changes which fields end up
		// locked.
		getField(0).setReadOnly(true);
		getField(1).setLocked(true);
		getField(2).setLocked(true);
		getField(3).setLocked(true);
		getField(4).setLocked(true);
	}

	@Override
	public void addRelations()
	{
		// Depends on column 0 of the related table staying a ListField; unlike the other tables
		// here, it passes three flags.
		addRelation(new FilterColumn(Tables.DefinitionRegistry.getTable(5), (ListField) Tables
			.DefinitionRegistry.getTable(5).getField(0), false, true, true));
		super.addRelations();
	}
	/** Same as {@link #instance()}, under the name its callers use. */
	public static SavedImportTable getInstance() {
		return instance();
	}

	/**
	 * The user's access level on this table (getAccessLevel()), under the name the import panel
	 * checks before it offers to save an import: 4 and above allows writing.
	 */
	public int getVersion() {
		return getAccessLevel();
	}
}
