/*
 * Defines the "categorias_incidencias" table of named categories with notes. Its title fills the
 * "categoriasDe1" pattern with the localized word for incident. Registry table 81 links to it
 * through its item 4, and the shared instance is the session helper's table 271.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.app.text.Messages;

public class IncidentCategoriesTable extends AttachmentBaseTable {
    
    public IncidentCategoriesTable(final DatabaseSession databaseSession) {
        super(databaseSession, "categorias_incidencias", 
                Messages.format("categoriasDe1", new String[]{Messages.get("incidencia")}), true, 
                272L);
        image = "ficheros-generico.png";
    }

    public static IncidentCategoriesTable getInstance() {
        return (IncidentCategoriesTable) DatabaseSession.getInstance().sessionHelper.getTable(
                271);
    }

    @Override
    public void defineFields() {
        addItem(new LookupField(this, "nombre", Messages.get("nombre"), 50));
        addItem(new LookupField(this, "observaciones", Messages.get("observaciones"), 80));
    }

    @Override
    public void addRelations() {
        // This FilterColumn uses the two-argument constructor, without the boolean flag that other
        // tables' relations pass.
        addRelation(new FilterColumn(Tables.DefinitionRegistry.getTable(81), 
                (ListField) Tables.DefinitionRegistry.getTable(81).getItem(4)));
        super.addRelations();
    }
}
