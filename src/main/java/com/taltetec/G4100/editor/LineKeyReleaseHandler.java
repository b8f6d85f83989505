/*
 * Handles key releases for one row of a set of text fields in SalesLineEditor2. Each instance
 * holds a row index into three parallel vectors: rows gives the row's Value, textFields the
 * TextFieldPanel to fill, and lineRows a RecordKey for the line. F2 searches Acabados for records
 * whose field 0 equals the row's value, reads field 1 of the chosen record and writes its text
 * into the row's field. F4 opens the FinishSetTable editor for the row's value.
 */
package com.taltetec.G4100.editor;

import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.Acabados;
import com.taltetec.G4100.tables.FinishSetTable;
import com.taltetec.G4100.tables.CatalogBase;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.a.keys.RecordKey;
import com.taltetec.G4100.search.AccountSearch;
import com.taltetec.G4100.ui.panels.TextFieldPanel;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

class LineKeyReleaseHandler extends KeyAdapter {
    final Vector rows;
    final int rowIndex;
    final Vector textFields;
    /**
     * Element rowIndex must be a RecordKey. Only F4 reads it.
     */
    final Vector lineRows;
    final SalesLineEditor2 owner;

    LineKeyReleaseHandler(SalesLineEditor2 owner, Vector rows, int rowIndex, Vector textFields, Vector lineRows) {
        this.owner = owner;
        this.rows = rows;
        this.rowIndex = rowIndex;
        this.textFields = textFields;
        this.lineRows = lineRows;
    }

    @Override
    public void keyReleased(KeyEvent keyEvent) {
        if (keyEvent.getKeyCode() == KeyEvent.VK_F2) {

            Vector<FilterNode> v = new Vector<FilterNode>();
            // The filter pairs Acabados field 0 with this row's value, so the search starts
            // narrowed to that value.
            v.add(new FilterNode(new FilterCondition(Acabados.find().getField(0)), (Value) rows.elementAt(rowIndex)));
            ReferenceValue match = AccountSearch.search((CatalogBase) Acabados.find(), v);
            // A null match leaves the row's field unchanged.
            if (match != null) {

                Vector<FilterCondition> v2 = new Vector<FilterCondition>();
                v2.add(new FilterCondition(Acabados.find().getField(1)));
                Vector result = DatabaseSession.getInstance().queryByAgent(Acabados.find(), v2, match.getKey());
                // firstElement needs the result to hold at least one element. Its first value's
                // text becomes the row's text.
                if (result != null) ((TextFieldPanel) textFields.elementAt(rowIndex)).setText(((Value) result.firstElement()).asText());
            }

        } else if (keyEvent.getKeyCode() == KeyEvent.VK_F4) {
            // F4 passes three nested checks: the line's reference key is non-null and positive,
            // the row value is non-null, and that value, cast to LongValue, is positive.
            if (((RecordKey) lineRows.elementAt(rowIndex)).reference.getKey() != null && ((RecordKey) lineRows.elementAt(rowIndex)).reference.getKey().getLong() > 0)
                if (rows.elementAt(rowIndex) != null)
                    if (((LongValue) rows.elementAt(rowIndex)).getLong() > 0) {
                        MenuActions.showRecordEditorFor(FinishSetTable.getInstance(), (LongValue) rows.elementAt(rowIndex));
                    }

        }
    }
}
