/*
 * Maps function keys in a ListEditor to searches of its catalog, and the code of the chosen record
 * replaces the editor text. F2 and F3 pick a search dialog depending on Shift and on the catalog's
 * page size, and F4 opens the record editor or a filtered listing. Every search is given the
 * editor's selections.
 */
package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.search.AccountSearch;
import com.taltetec.G4100.search.RecordSearchDialog;
import com.taltetec.G4100.search.SearchDialog;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.CatalogBase;
import com.taltetec.G4100.tables.Section;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

class ListKeyHandler extends KeyAdapter {
    final CatalogBase list;
    final ListEditor owner;

    ListKeyHandler(ListEditor owner, CatalogBase list) {
        this.owner = owner;
        this.list = list;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // Plain F2 always uses the account search.
        if (e.getKeyCode() == KeyEvent.VK_F2 && !e.isShiftDown()) {
            ReferenceValue r = AccountSearch.search(list, owner.selections);
            // A null result leaves the text unchanged.
            if (r != null) {
                owner.editor.setValue4(new TextValue(r.getRange().getCode()));
            }
        } else if (e.getKeyCode() == KeyEvent.VK_F3 && !e.isShiftDown()) {
            ReferenceValue r;
            // Plain F3 opens the record picker only for attachment tables with a page size above
            // one; any other catalog falls back to the account search.
            if (list instanceof AttachmentBaseTable && ((AttachmentBaseTable) list).getPageSize() > 1) {
                r = RecordSearchDialog.pickFichaIn((AttachmentBaseTable) list, owner.selections);
            } else {
                r = AccountSearch.search(list, owner.selections);
            }
            if (r != null) {
                owner.editor.setValue4(new TextValue(r.getRange().getCode()));
            }
        } else if (e.getKeyCode() == KeyEvent.VK_F2 || e.getKeyCode() == KeyEvent.VK_F3) {
            ReferenceValue r;
            if (list instanceof AttachmentBaseTable && ((AttachmentBaseTable) list).getPageSize() > 1) {
                r = SearchDialog.searchRecordsWith(((AttachmentBaseTable) list), owner.selections, e.getKeyCode() == KeyEvent.VK_F3);
            } else {
                r = AccountSearch.search(list, owner.selections);
            }
            if (r != null) {
                owner.editor.setValue4(new TextValue(r.getRange().getCode()));
            }
        } else if (e.getKeyCode() == KeyEvent.VK_F4 && list instanceof AttachmentBaseTable) {
            AttachmentBaseTable sourceTable = (AttachmentBaseTable) list;
            String text = owner.editor.getText5().trim();
            // With blank text, F4 opens the table's record editor. Otherwise it lists the section
            // filtered on its auxiliary field by the trimmed text, with 5 passed to the filter
            // node.
            if (text.length() == 0) {
                MenuActions.showRecordEditor(sourceTable);
            } else {
                Vector tla = new Vector();
                tla.add(new FilterNode(new FilterCondition(sourceTable.getAuxiliaryField()), new TextValue(text), 5));
                MenuActions.showListing((Section) sourceTable, tla);
            }
        }
    }
}
