/*
 * Defines the "categorias_documentacion" table of named categories with notes. Its title fills the
 * "categoriasDe1" pattern with the localized word for documentation. Registry table 358 links to
 * it through its item 4, and the shared instance is the session helper's table 359.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.app.text.Messages;

public class DocumentCategoriesTable extends AttachmentBaseTable {
    
    public DocumentCategoriesTable(final DatabaseSession databaseSession) {
        super(databaseSession, "categorias_documentacion", 
                Messages.format("categoriasDe1", new String[]{Messages.get("documentacion")}), true, 
                360L);
        // Sets the icon file name held by the base class; IncidentCategoriesTable uses the same
        // file.
        image = "ficheros-generico.png";
    }

    public static DocumentCategoriesTable getInstance() {
        return (DocumentCategoriesTable) DatabaseSession.getInstance().sessionHelper.getTable(
                359);
    }

    @Override
    public void defineFields() {
        addItem(new LookupField(this, "nombre", Messages.get("nombre"), 50));
        addItem(new LookupField(this, "observaciones", Messages.get("observaciones"), 80));
    }

    @Override
    public void addRelations() {
        addRelation(new FilterColumn(Tables.DefinitionRegistry.getTable(358), 
                (ListField) Tables.DefinitionRegistry.getTable(358).getItem(4)));
        super.addRelations();
    }
}
