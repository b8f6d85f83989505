/*
 * Defines the "centros_coste" table with name, classification and notes columns, and links seven
 * other registry tables to it through their ListField columns. The shared instance is the session
 * helper's table 164, cast to this class.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.app.text.Messages;

public class CostCentersTable extends AttachmentBaseTable {

public CostCentersTable(final DatabaseSession databaseSession) {
    // The third argument is false here, while every other table in this package passes true.
    super(databaseSession, "centros_coste", Messages.get("centrosDeCoste"), 
            false, 165L);
    }

public static CostCentersTable getInstance() {
    return (CostCentersTable)DatabaseSession.getInstance().sessionHelper.getTable(164);
    }

@Override
public void defineFields() {
    addItem(new LookupField(this, "nombre", Messages.get("nombre"), 50));
    addItem(new RelationField(this, "clasificacion", Messages.get("clasificacion"), 2));
    addItem(new LookupField(this, "observaciones", Messages.get("observaciones"), 80));
    // Index 0, the nombre lookup, is both the selected column and the only read-only one.
    selectedIndex = 0;
    getItem(0).setReadOnly(true);
    }

@Override
public void addRelations() {
    // Item numbers such as 33, 83 and 55 are positions in the other tables' field lists; if one
    // names a column that is not a ListField, the cast throws ClassCastException.
    addRelation(new FilterColumn(Tables.DefinitionRegistry.getTable(165), 
            (ListField)Tables.DefinitionRegistry.getTable(165).getItem(1), false));
    addRelation(new FilterColumn(Tables.DefinitionRegistry.getTable(184), 
            (ListField)Tables.DefinitionRegistry.getTable(184).getItem(33), false));
    addRelation(new FilterColumn(Tables.DefinitionRegistry.getTable(295), 
            (ListField)Tables.DefinitionRegistry.getTable(295).getItem(19), false));
    addRelation(new FilterColumn(Tables.DefinitionRegistry.getTable(87), 
            (ListField)Tables.DefinitionRegistry.getTable(87).getItem(4), false));
    addRelation(new FilterColumn(Tables.DefinitionRegistry.getTable(98), 
            (ListField)Tables.DefinitionRegistry.getTable(98).getItem(83), false));
    addRelation(new FilterColumn(Tables.DefinitionRegistry.getTable(129), 
            (ListField)Tables.DefinitionRegistry.getTable(129).getItem(55), false));
    addRelation(new FilterColumn(Tables.DefinitionRegistry.getTable(302), 
            (ListField)Tables.DefinitionRegistry.getTable(302).getItem(15), false));
    // Base relations follow the seven added above.
    super.addRelations();
    }
}
