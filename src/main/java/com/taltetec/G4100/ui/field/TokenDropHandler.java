/*
 * Handles a drop of records on a TokenListPanel: it reads the context column's value for each
 * dropped record from the database and puts those values, comma-separated, in place of the owner's
 * text.
 */
package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.transfer.ImageTransferable;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.support.callbacks.PointHandler;

import java.awt.Point;
import java.util.Vector;

class TokenDropHandler extends PointHandler {
    final FilterCondition context;
    final TokenListPanel owner;

    TokenDropHandler(TokenListPanel owner, FilterCondition context) {
        this.context = context;
        this.owner = owner;
    }

    @Override
    public void handle(Object data, Point p) {
        ImageTransferable transferable = (ImageTransferable) data;

        Vector fields = new Vector();
        fields.add(context);
        Vector filter = new Vector();
        // The filter is built from the owning table's helper together with the items carried by
        // the drop, so only the dropped records are selected.
        filter.add(new FilterNode(new FilterCondition(context.column.getOwner().getHelper()), transferable.items));
        // Only the context column is requested, so each result row's first element is the value to
        // list.
        Vector results = DatabaseSession.getInstance().selectRows(context.column.getOwner(), fields, filter);

        StringBuilder text = new StringBuilder();
        for (Object o : results) {
            Vector row = (Vector) o;
            text.append(((Value) row.firstElement()).getValue()).append(", ");
        }
        // Removes the trailing separator, so rows A and B give "A, B"; when no rows come back the
        // input is set to "".
        if (text.length() > 0) {
            text = new StringBuilder(text.substring(0, text.length() - 2));
        }

        owner.input.setText(text.toString());
    }
}
