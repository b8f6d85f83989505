/*
 * Defines table views. Each row names a view of a table chosen from the registry helper, can point
 * to a child view in this same table, and carries a database path, a presentation choice
 * defaulting to 1, and remarks. addRelations links item 0 of registry table 43, captioned as
 * lines, before the inherited relations. Unlike the other tables here it extends BaseTable and
 * sets a singular display name.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.app.text.Messages;

// Definición de vistas de tablas.
public class TableView extends BaseTable
{

public TableView(DatabaseSession pDatabaseSession)
{
    super(pDatabaseSession, "vista_tabla", Messages.get("vistas"), false, 42L);
    this.visible = true;
    this.displayName = Messages.get("vista");
}

@Override
public void defineFields()
{
    addField(new ListField(this, "tabla", Messages.get("tabla"), DefinitionRegistry.definitions.getHelper()));// 0
    addField(new LookupField(this, "nombre", Messages.get("nombre"), 50));// 1
    // The child-view list references this table itself, so a view can point to another view of the
    // same table.
    addField(new ListField(this, "vista_hija", Messages.get("vista"), this));// 2
    addField(new LookupField(this, "camino_bd", Messages.get("campo"), 400));// 3
    addField(new ListField(this, "presentacion", Messages.get("presentacion"), PresentationItems.getInstance(), new LongValue(1L)));// 4
    addField(new LookupField(this, "observaciones", Messages.get("observaciones"), 80));// 5
    getItem(1).setReadOnly(true);
    // Child view and path are locked, while the name at index 1 is read-only and is also the
    // selected item.
    getItem(2).setLocked(true);
    getItem(3).setLocked(true);
    this.selectedIndex = 1;
}

public static AttachmentBaseTable getInstance()
{
    return (AttachmentBaseTable) DatabaseSession.getInstance().s_sessionhelper.getTable(41);
}

@Override
public void addRelations()
{
    // This FilterColumn form takes two more booleans and a caption, here the lineas message.
    addFilterColumn(new FilterColumn(DefinitionRegistry.definitions.getTable(43), (ListField) DefinitionRegistry.definitions.getTable(43).getItem(0), false, false, true, Messages.get("lineas")));
    super.addRelations();
}

}
