/*
 * Defines the documentacion table, flagged at construction, with eight columns: name, creation and
 * change times, author, category, situation, content and notes. defineFields sets read-only,
 * locked and lastItem by position, so the addField order must stay fixed. addRelations adds the
 * inherited relations first, then one filter column per documentation union in the registry.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.field.CheckField;
import java.util.Vector;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.DateField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.datetime.DateTime;

//------------------------------------------------------------------------
// Clase Tabla de Documentacion
public class DocumentationTable extends AttachmentBaseTable {

    public DocumentationTable(DatabaseSession session) {
        super(session, "documentacion", Messages.get("documentacion"), true, 359);
        flagged = true;
    }

    public static DocumentationTable getInstance() {
        return (DocumentationTable) DatabaseSession.getInstance().sessionHelper.getTable(358);
    }

    @Override
    public void defineFields() {
        addField(new LookupField(this, "nombre", Messages.get("nombre"), 80));
        addField(new CheckField(this, "fecha_alta",Messages.get("fechaDeAlta"), new DateTime(true)));
        addField(new CheckField(this, "fecha_cambio",Messages.get("fechaDeCambio"), new DateTime(true)));
        addField(new ListField(this, "autor", Messages.get("autor"), DefinitionRegistry.instance.getTable(67)));
        addField(new ListField(this, "categoria", Messages.get("categoria"), DefinitionRegistry.instance.getTable(359)));
        addField(new ListField(this, "situacion", Messages.get("situacion"), DocumentationSituations.create()));
        addField(new TextField(this, "contenido", Messages.get("contenido"), 2));
        addField(new TextField(this, "notas", Messages.get("notas")));
        selectedIndex=0;
        // By position, 0 is nombre, 1 fecha_alta, 2 fecha_cambio, 3 autor and 5 situacion;
        // fecha_cambio is read-only, locked and also lastItem.
        getField(0).setReadOnly(true);
        getField(2).setReadOnly(true);
        getField(3).setReadOnly(true);
        getField(5).setReadOnly(true);
        getField(1).setLocked(true);
        getField(2).setLocked(true);
        lastItem = getField(2);
    }

    @Override
    public void addRelations() {
        // The inherited relations come first here, so the union columns are added after them.
        super.addRelations();
        // The registry result is cast unchecked to a Vector of UnionDocumentacion, and an empty
        // result adds no columns; each column uses the union's first field and a message filled
        // with the parent table's name.
        for (UnionDocumentacion union: (Vector<UnionDocumentacion>) DefinitionRegistry.instance.getDocumentationUnions()) {
        	addFilterColumn(new FilterColumn(union, (ListField) union.getField(0) , 
            		Messages.get("asociadoA1", new String[] { union.parentTable.getName() })));
        }
    }
}
