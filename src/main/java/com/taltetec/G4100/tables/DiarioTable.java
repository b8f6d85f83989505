/*
 * Declares the diarios table with a generic file icon and a single nombre column. It registers
 * filter columns on fields of registry tables 136, 88 and 161 before calling the inherited
 * addRelations.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterColumn;

//------------------------------------------------------------------------
// Clase Tabla de Diario
public class DiarioTable extends AttachmentBaseTable {

    public DiarioTable(DatabaseSession session) {
        super(session, "diarios", Messages.get("diarios"), true, 135);
        image="ficheros-generico.png";
    }

    public static DiarioTable getInstance() {
        // Returns registry entry 134 cast to DiarioTable, throwing ClassCastException if another
        // type is stored there.
        return (DiarioTable) DatabaseSession.getInstance().sessionHelper.getTable(134);
    }

    @Override
    public void defineFields() {
        addField(new LookupField(this, "nombre", Messages.get("nombre"), 50));
    }

    @Override
    public void addRelations() {
        // Each field fetched by index is cast to ListField; the three columns are added in this
        // order, ahead of the superclass relations.
        addFilterColumn(new FilterColumn(DefinitionRegistry.instance.getTable(136), (ListField) DefinitionRegistry.instance.getTable(136).getField(4), false));
        addFilterColumn(new FilterColumn(DefinitionRegistry.instance.getTable(88), (ListField) DefinitionRegistry.instance.getTable(88).getField(12), false));
        addFilterColumn(new FilterColumn(DefinitionRegistry.instance.getTable(161), (ListField) DefinitionRegistry.instance.getTable(161).getField(5), false));
        super.addRelations();

    }
}
