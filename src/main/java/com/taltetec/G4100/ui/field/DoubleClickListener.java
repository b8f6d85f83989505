/*
 * Handles a double-click on a RecordSearchPanel's search box in one of two ways. With an empty box
 * and the g4100.tactil setting true, it runs AccountSearch with the panel's criteria plus the
 * supplier's extra ones. It then copies the chosen record's id, text and tag into the panel,
 * notifies the callback and selects the record. With text present, a positive record id and an
 * AttachmentBaseTable target, it opens that record's editor instead.
 */
package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.search.AccountSearch;
import com.taltetec.G4100.tables.AttachmentBaseTable;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

/** Double-click opens search or editor depending on current state. */
class DoubleClickListener extends MouseAdapter {
    final RecordSearchPanel owner;

    DoubleClickListener(RecordSearchPanel panel) {
        this.owner = panel;
    }

    @Override
    public void mousePressed(MouseEvent event) {
        if (event.getClickCount() > 1) {
            if (owner.searchBox.isEmpty()) {
                // The setting is cast straight to Boolean; when it is false, a double-click on an
                // empty box does nothing.
                if ((Boolean) ValueCache.getByName("g4100.tactil").getValue()) {
                    ReferenceValue result = AccountSearch.search(owner.target, owner.criteria, (Vector) owner.criteriaSupplier.get(), DatabaseSession.getInstance(), null);
                    if (result != null) {
                        owner.recordId = result.getId();
                        owner.recordText = result.getRange().getText();
                        owner.searchBox.setText(owner.recordText);
                        owner.selectedValue = result.getTag();
                        if (owner.callback != null) owner.callback.accept(new LongValue(owner.recordId));
                        owner.selectRecord(new LongValue(owner.recordId));
                    }
                }
            } else if (owner.recordId > 0 && owner.target instanceof AttachmentBaseTable) {
                MenuActions.showRecordEditorFor((AttachmentBaseTable) owner.target, new LongValue(owner.recordId));
            }
        }
    }
}
