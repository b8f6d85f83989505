/*
 * Declares the departamentos table with two text columns, of which nombre is read-only. It adds
 * one filter column on field 30 of registry table 67 before the superclass relations.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterColumn;

//------------------------------------------------------------------------
// Clase Tabla de Departamentos
public class DepartmentTable extends AttachmentBaseTable {

    public DepartmentTable(DatabaseSession session) {
        super(session, "departamentos", Messages.get("departamentos"), true, 277);
    }

    public static DepartmentTable getInstance() {
        // Returns registry entry 276 cast to DepartmentTable; a different type there throws
        // ClassCastException.
        return (DepartmentTable) DatabaseSession.getInstance().sessionHelper.getTable(276);
    }

    @Override
    public void defineFields() {
        addField(new LookupField(this, "nombre", Messages.get("nombre"), 50));
        addField(new LookupField(this, "observaciones", Messages.get("observaciones"), 80));
        // Index 0 is nombre, the first field added.
        getField(0).setReadOnly(true);
    }

    @Override
    public void addRelations() {
        // The cast requires field 30 of table 67 to be a ListField.
        addFilterColumn(new FilterColumn(DefinitionRegistry.instance.getTable(67), (ListField) DefinitionRegistry.instance.getTable(67).getField(30), false));
        super.addRelations();
    }

}
