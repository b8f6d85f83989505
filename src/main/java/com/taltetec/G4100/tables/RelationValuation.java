/*
 * Defines the relation-valuation table in the same way as the needs and sales valuations, with one
 * name field and two filter columns. It differs in its table name and numbers and in the linked
 * items: item 8 of registry table 154 and item 108 of table 57.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.app.text.Messages;

// Valoraciones de la relación.
public class RelationValuation extends AttachmentBaseTable
{

public RelationValuation(DatabaseSession pDatabaseSession)
{
    super(pDatabaseSession, "val_relacion", Messages.get("valoracionesRelacion"), false, 158L);
    this.image = "ficheros-generico.png";
}

public static RelationValuation getInstance()
{
    // Slot 157 of the session helper must hold a RelationValuation, or the cast throws
    // ClassCastException.
    return (RelationValuation) DatabaseSession.getInstance().s_sessionhelper.getTable(157);
}

@Override
public void defineFields()
{
    addField(new LookupField(this, "nombre", Messages.get("nombre"), 50));
    // Index 0 is the name field, the only field, so it is the default selection.
    this.selectedIndex = 0;
}

@Override
public void addRelations()
{
    // Items 8 and 108 are cast to ListField, so they must be lists in those tables.
    addFilterColumn(new FilterColumn(DefinitionRegistry.definitions.getTable(154), (ListField) DefinitionRegistry.definitions.getTable(154).getItem(8), false));
    addFilterColumn(new FilterColumn(DefinitionRegistry.definitions.getTable(57), (ListField) DefinitionRegistry.definitions.getTable(57).getItem(108), false));
    // The parent's relations are added after these two columns.
    super.addRelations();
}

}
