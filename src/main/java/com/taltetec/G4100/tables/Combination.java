/*
 * Describes combined-article lines, where each row links an article (registry table 64) to a group
 * (table 73) at a numbered position, with a selection list and a price flag. defineFields adds
 * five fields and flags article, group, selection and price read-only. It then makes the position
 * the first item, uses the article list as the summary and locks the position.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.app.text.Messages;

// Líneas de artículos combinados por grupos.
public class Combination extends Section
{

public Combination(DatabaseSession pDatabaseSession)
{
    super(pDatabaseSession, "combinados", Messages.get("combinados"), false, 236L);
}

@Override
public void defineFields()
{
    addField(new ListField(this, "id_articulo", Messages.get("articulo"), DefinitionRegistry.definitions.getTable(64)));// 0
    addField(new ListField(this, "id_grupo", Messages.get("grupo"), DefinitionRegistry.definitions.getTable(73)));// 1
    addField(new RelationField(this, "posicion", Messages.get("posicion"), 3));// 2
    // The selection takes its options from SeleccionCombinados and defaults to LongValue 1.
    addField(new ListField(this, "seleccion", Messages.get("seleccion"), SeleccionCombinados.getInstance(), new LongValue(1L)));// 3
    addField(new ReferenceField(this, "precio", Messages.get("precio"), new BooleanValue(false)));// 4
    getItem(1).setReadOnly(true);
    getItem(0).setReadOnly(true);
    getItem(3).setReadOnly(true);
    getItem(4).setReadOnly(true);
    // The summary cast to ListField holds only while index 0 remains the article list; the
    // position becomes firstItem although it was added third.
    this.firstItem = getItem(2);
    this.summary = (ListField) getItem(0);
    getItem(2).setLocked(true);
}

}
