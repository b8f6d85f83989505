/*
 * Defines a table of remarks linked to rows of internal tables. Each row names a table from
 * InternalTableCatalog, an internal code and a free-text remark. The table is marked optional, and
 * getInstance returns the session's shared instance from the registry.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.field.TextField;

public class InternalTablesObservations extends AttachmentBaseTable {

    public InternalTablesObservations(DatabaseSession session) {
        super(session, "observaciones_tablas_internas", Messages.get("observacionesTablasInternas"), true, 354L);
        optional = true;
    }

    public static InternalTablesObservations getInstance() {
        return (InternalTablesObservations) DatabaseSession.getInstance().sessionHelper.getTable(353);
    }

    @Override
    public void defineFields() {
        addField(new ListField(this, "tabla", Messages.get("tabla"), InternalTableCatalog.getInstance()));
        addField(new RelationField(this, "codigo_interno", Messages.get("codigoInterno"), 9));
        addField(new TextField(this, "observaciones", Messages.get("observaciones")));
        // The remarks text, field 2, is the selected column, and all three fields are set
        // read-only here.
        selectedIndex = 2;
        getField(0).setReadOnly(true);
        getField(1).setReadOnly(true);
        getField(2).setReadOnly(true);
    }

}
