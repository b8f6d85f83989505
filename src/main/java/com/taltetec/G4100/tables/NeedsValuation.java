/*
 * Defines the needs-valuation table as an AttachmentBaseTable with one name field of length 50,
 * which is selected by default. addRelations registers two filter columns, on item 6 of registry
 * table 154 and item 106 of table 57, before the inherited relations.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.app.text.Messages;

// Valoraciones para las necesidades.
public class NeedsValuation extends AttachmentBaseTable
{

public NeedsValuation(DatabaseSession pDatabaseSession)
{
    super(pDatabaseSession, "val_necesidades", Messages.get("valoracionesNecesidades"), false, 156L);
    // Uses the same generic file image as the other valuation tables.
    this.image = "ficheros-generico.png";
}

public static NeedsValuation getInstance()
{
    return (NeedsValuation) DatabaseSession.getInstance().s_sessionhelper.getTable(155);
}

@Override
public void defineFields()
{
    addField(new LookupField(this, "nombre", Messages.get("nombre"), 50));
    // Index 0 is the name field, the only field added.
    this.selectedIndex = 0;
}

@Override
public void addRelations()
{
    // Each column casts the other table's item to ListField, so items 6 and 106 must be lists or a
    // ClassCastException is raised.
    addFilterColumn(new FilterColumn(DefinitionRegistry.definitions.getTable(154), (ListField) DefinitionRegistry.definitions.getTable(154).getItem(6), false));
    addFilterColumn(new FilterColumn(DefinitionRegistry.definitions.getTable(57), (ListField) DefinitionRegistry.definitions.getTable(57).getItem(106), false));
    // Called last, so the two columns above come before any added by the parent class.
    super.addRelations();
}

}
