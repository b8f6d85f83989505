/*
 * Defines the column rows of a saved import. Each row points to a saved import in registry table 4
 * and holds a column number, a database field path of up to 400 characters and an identifier flag
 * that defaults to false. The constructor marks the table not visible and checked, and
 * defineFields makes the field path the selected item.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

// Columnas de las importaciones guardadas, 'hijas' de la tabla de importaciones guardadas.
public class SavedImportColumn extends Section
{

public SavedImportColumn(DatabaseSession pDatabaseSession)
{
    super(pDatabaseSession, "columnas_importaciones_guardadas", Messages.get("columnas"), false, 6L);
    // These are assigned after super returns, so they override any values set there.
    this.visible = false;
    this.checked = true;
}

public static SavedImportColumn getInstance()
{
    return (SavedImportColumn) DatabaseSession.getInstance().s_sessionhelper.getTable(5);
}

@Override
public void defineFields()
{
    addField(new ListField(this, "id_importacion_guardada", Messages.get("articulo"), DefinitionRegistry.definitions.getTable(4)));// 0
    addField(new RelationField(this, "columna", Messages.get("columna"), 3));// 1
    addField(new LookupField(this, "campo_bd", Messages.get("campo"), 400));// 2
    addField(new ReferenceField(this, "identificador", Messages.get("identificador"), new BooleanValue(false)));// 3
    // Index 2 is campo_bd, the database field path.
    this.selectedIndex = 2;
}

}
