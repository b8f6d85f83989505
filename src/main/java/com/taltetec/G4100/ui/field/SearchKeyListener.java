/*
 * Turns function keys in a SearchPanel's code field into lookups. Plain F2 and F3 search the list
 * source, and F4 opens an editor for AttachmentBaseTable sources. Shift+F2 and Shift+F3 reach the
 * last branch. Each successful search ends by passing the chosen record's key to the panel's
 * setValue.
 */
package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.search.AccountSearch;
import com.taltetec.G4100.search.RecordSearchDialog;
import com.taltetec.G4100.search.SearchDialog;
import com.taltetec.G4100.tables.AttachmentBaseTable;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/** F2/F3 open a search dialog, F4 the editor for the current target. */
class SearchKeyListener extends KeyAdapter {
    final SearchPanel owner;

    SearchKeyListener(SearchPanel panel) {
        this.owner = panel;
    }

    @Override
    public void keyPressed(KeyEvent event) {
        // For attachment tables, plain F3 uses the record picker, which receives no criteria;
        // other sources use AccountSearch with the panel's criteria.
        if (event.getKeyCode() == KeyEvent.VK_F3 && !event.isShiftDown()) {
            ReferenceValue result;
            if (owner.source.getSource() instanceof AttachmentBaseTable) {
                result = RecordSearchDialog.pickFicha((AttachmentBaseTable) owner.source.getSource());
            } else {
                result = AccountSearch.search(owner.source.getSource(), owner.criteria);
            }
            if (result != null) {
                owner.setValue((Value) result.getKey());
            }
        } else if (event.getKeyCode() == KeyEvent.VK_F2 && !event.isShiftDown()) {
            ReferenceValue result = AccountSearch.search(owner.source.getSource(), owner.criteria);
            if (result != null) {
                owner.setValue((Value) result.getKey());
            }
        } else if (event.getKeyCode() == KeyEvent.VK_F4
                && owner.source.getSource() instanceof AttachmentBaseTable) {
            // currentValue() is 0 for empty or non-numeric text, so F4 then opens the editor
            // without a record.
            if (owner.currentValue().getLong() > 0) {
                MenuActions.showRecordEditorFor(
                        (AttachmentBaseTable) owner.source.getSource(),
                        owner.currentValue());
            } else {
                MenuActions.showRecordEditor((AttachmentBaseTable) owner.source.getSource());
            }
        } else if (event.getKeyCode() == KeyEvent.VK_F2 || event.getKeyCode() == KeyEvent.VK_F3) {
            ReferenceValue result;
            if (owner.source.getSource() instanceof AttachmentBaseTable) {
                result = SearchDialog.searchRecords(
                        (AttachmentBaseTable) owner.source.getSource(),
                        event.getKeyCode() == KeyEvent.VK_F3);
            } else {
                result = AccountSearch.search(owner.source.getSource(), owner.criteria);
            }
            if (result != null) {
                owner.setValue((Value) result.getKey());
            }
        }
    }
}
