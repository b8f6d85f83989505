/*
 * Defines the sales-valuation table with one name field and two filter columns, which tie it to
 * item 9 of registry table 154 and item 109 of table 57. Its numbering runs parallel to the needs
 * and relation valuations, whose items are 6/106 and 8/108.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.app.text.Messages;

// Valoraciones para las ventas.
public class SalesValuation extends AttachmentBaseTable
{

public SalesValuation(DatabaseSession pDatabaseSession)
{
    super(pDatabaseSession, "val_venta", Messages.get("valoracionesVenta"), false, 159L);
    this.image = "ficheros-generico.png";
}

public static SalesValuation getInstance()
{
    // Returns the shared instance from slot 158, cast to SalesValuation; any other type in that
    // slot throws.
    return (SalesValuation) DatabaseSession.getInstance().s_sessionhelper.getTable(158);
}

@Override
public void defineFields()
{
    addField(new LookupField(this, "nombre", Messages.get("nombre"), 50));
    this.selectedIndex = 0;
}

@Override
public void addRelations()
{
    // Both columns pass false, as in the other valuation tables, and each line calls getTable(154)
    // or getTable(57) twice.
    addFilterColumn(new FilterColumn(DefinitionRegistry.definitions.getTable(154), (ListField) DefinitionRegistry.definitions.getTable(154).getItem(9), false));
    addFilterColumn(new FilterColumn(DefinitionRegistry.definitions.getTable(57), (ListField) DefinitionRegistry.definitions.getTable(57).getItem(109), false));
    // The inherited relations follow the two columns.
    super.addRelations();
}

}
