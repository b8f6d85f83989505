package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;

/**
 * Tabla base cuyo primer campo es una lista.
 */
public abstract class BaseTable extends AttachmentBaseTable {

    public BaseTable(DatabaseSession session, String name, String aliasName, boolean hasCode, long id) {
        super(session, name, aliasName, hasCode, id);
    }

    public BaseTable(DatabaseSession session, String name, String aliasName, boolean hasCode, String imageName,
            long id) {
        super(session, name, aliasName, hasCode, imageName, id);
    }

    /**
     * Subclasses must add a ListField as their first field, or this cast throws
     * ClassCastException.
     */
    public ListField getTablaColumn() {
        return ((ListField) getField(0));
    }

    /**
     * The first field, the list that links a row to the table it belongs to (the company of an
     * account, the document of a line), under the names callers use for it.
     */
    public ListField getParentField() {
        return getTablaColumn();
    }

    public ListField parentField() {
        return getTablaColumn();
    }

    public ListField getOwnerField() {
        return getTablaColumn();
    }

    /**
     * getTablaColumn() under the name the record window writes a new row's parent (the record
     * chosen in its parent chooser) into, and looks a parent-level code up within.
     */
    public ListField getAccountColumn() {
        return getTablaColumn();
    }

    /** getTablaColumn() under the name the documents use: the series a document belongs to. */
    public ListField getSeriesField() {
        return getTablaColumn();
    }
}
