/*
 * Handles key releases for one row of a set of text fields in SalesLineEditor2. Each instance
 * holds a row index into two parallel vectors: rows supplies a RecordKey whose reference key
 * drives the lookups, and textFields supplies that row's TextFieldPanel. F2, F3 and unmodified F12
 * query field 7 of the selected column's header for the current line, then build a label from that
 * match and write it into the row's field. F4 resolves a lot from the row's text and opens the lot
 * editor.
 */
package com.taltetec.G4100.editor;

import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.DocumentLines;
import com.taltetec.G4100.tables.Lot;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.pricing.ArticleLookup;
import com.taltetec.G4100.a.keys.RecordKey;
import com.taltetec.G4100.ui.panels.TextFieldPanel;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

class ArticleKeyReleaseHandler extends KeyAdapter {
    /**
     * Parallel to textFields, and the element at rowIndex must be a RecordKey for the casts below.
     */
    final Vector rows;
    final int rowIndex;
    /**
     * The panel at rowIndex is read on F4 and written on F2, F3 and F12.
     */
    final Vector textFields;
    final SalesLineEditor2 owner;

    ArticleKeyReleaseHandler(SalesLineEditor2 owner, Vector rows, int rowIndex, Vector textFields) {
        this.owner = owner;
        this.rows = rows;
        this.rowIndex = rowIndex;
        this.textFields = textFields;
    }

    @Override
    public void keyReleased(KeyEvent keyEvent) {
        // F12 counts only with no Alt, Shift or Control held.
        if (keyEvent.getKeyCode() == KeyEvent.VK_F2 || keyEvent.getKeyCode() == KeyEvent.VK_F3 || (keyEvent.getKeyCode() == KeyEvent.VK_F12 && !keyEvent.isAltDown() && !keyEvent.isShiftDown() && !keyEvent.isControlDown())) {
            Vector v = new Vector();
            // owner.selectedColumn must be a DocumentLines, or this cast throws
            // ClassCastException.
            v.add(new FilterCondition(((DocumentLines) owner.selectedColumn).getHeader().getField(7)));

            Vector matches = DatabaseSession.getInstance().queryByAgent(((DocumentLines) owner.selectedColumn).getHeader(), v, owner.currentLine);
            // Only the first query result is used, cast to ReferenceValue, so the query must
            // return at least one element.
            String ref = ArticleLookup.buildLabelWithMatch(((RecordKey) rows.elementAt(rowIndex)).reference.getKey(), keyEvent, (ReferenceValue) matches.firstElement());
            // A null label leaves the row's text unchanged.
            if (ref != null) ((TextFieldPanel) textFields.elementAt(rowIndex)).setText(ref);
        } else if (keyEvent.getKeyCode() == KeyEvent.VK_F4) {
            LongValue key = ArticleLookup.findLotByUsage(((RecordKey) rows.elementAt(rowIndex)).reference.getKey(), ((TextFieldPanel) textFields.elementAt(rowIndex)).getText(), false);
            // A null or non-positive key means no lot matched, so no editor opens.
            if (key != null && key.getLong() > 0) {
                MenuActions.showRecordEditorFor(Lot.getInstance(), key);
            }
        }
    }


}
