/*
 * Handles records dropped on a ListTextField by looking up the auxiliary-field value of the first
 * matching record. That value replaces the input text. The source is cast to AttachmentBaseTable,
 * so the callback is used only for such tables.
 */
package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.CatalogBase;
import com.taltetec.G4100.transfer.ImageTransferable;

import java.awt.Point;
import java.util.Iterator;
import java.util.Vector;

/**
 * Agrega el valor de la seccion al campo de la lista
 */
class ListSelectionCallback extends PointHandler {
    final CatalogBase source;
    final ListTextField owner;

    ListSelectionCallback(ListTextField owner, CatalogBase source) {
        this.owner = owner;
        this.source = source;
    }

    @Override
    public void handle(Object element, Point hint) {
        ImageTransferable value = (ImageTransferable) element;

        Vector columns = new Vector();
        // Only the auxiliary field is fetched, so the first element of a row is the value shown.
        columns.add(new FilterCondition(((AttachmentBaseTable) source).getAuxiliaryField()));

        Vector conditions = new Vector();
        conditions.add(new FilterNode(
                new FilterCondition(((AttachmentBaseTable) source).getSourceField()), value.items));

        // The limit of 1 asks for a single row, since a list field holds one value.
        Iterator i = DatabaseSession.getInstance().queryFirst(((AttachmentBaseTable) source), columns, conditions, 1).iterator();
        // When nothing matches, the input text is left as it was.
        if (i.hasNext()) {
            Vector row = (Vector) i.next();
            owner.input.setText7( ((Value) row.firstElement()).asText() );
        }
    }
}
