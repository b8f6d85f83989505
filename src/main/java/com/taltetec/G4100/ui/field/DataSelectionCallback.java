/*
 * Handles records dropped on a DataTextField by looking up their auxiliary-field values and
 * writing them into the input as a comma-separated list. The dropped element carries the items
 * matched against the table's source field.
 */
package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.CatalogBase;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.transfer.ImageTransferable;

import java.awt.Point;
import java.util.Iterator;
import java.util.Vector;

/**
 * Agrega el valor de la seccion al campo de entrada
 */
class DataSelectionCallback extends PointHandler {
    final CatalogBase source;
    final DataTextField owner;

    DataSelectionCallback(DataTextField owner, CatalogBase source) {
        this.owner = owner;
        this.source = source;
    }

    @Override
    public void handle(Object element, Point hint) {
        ImageTransferable value = (ImageTransferable) element;

        Vector columns = new Vector();
        // The query returns one column, the auxiliary field, so each row's first element is the
        // value to show.
        columns.add(new FilterCondition(((AttachmentBaseTable) source).getAuxiliaryField()));

        Vector conditions = new Vector();
        conditions.add(new FilterNode(
                new FilterCondition(((AttachmentBaseTable) source).getSourceField()), value.items));

        Vector data = DatabaseSession.getInstance().queryFromStart(((Section) source), columns, conditions);
        StringBuilder result = new StringBuilder();
        Value current;

        // Each row adds its value followed by ", ". For example, rows A and B give "A, B, ".
        for (Iterator p = data.iterator(); p.hasNext(); ) {
            Vector row = (Vector) p.next();
            current = (Value) row.firstElement();

            result.append(current.getValue()).append(", ");
        }

        // The last two characters, the trailing separator, are cut; with no rows the text stays
        // empty.
        if (result.length() > 0) {
            result = new StringBuilder(result.substring(0, result.length() - 2));
        }

        // The result replaces the whole input text instead of being appended to it.
        owner.input.setText7(result.toString());
    }
}
