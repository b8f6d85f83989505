/*
 * Handles function keys on a ListTextField to choose a single record from a catalog or to open
 * that catalog. Unlike the data field's adapter, a pick replaces the whole text with the item's
 * range text. Every search is given the owner's selections vector, which setup may fill with one
 * external condition.
 */
package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.filter.FilterCondition;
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

/**
 * Abre un navegador de la coleccion de valores para seleccionar un item
 */
class ListKeyAdapter extends KeyAdapter {
    /**
     * The catalog passed in by ListTextField.setup, used by every branch.
     */
    final CatalogBase source;
    final ListTextField owner;

    ListKeyAdapter(ListTextField owner, CatalogBase source) {
        this.owner = owner;
        this.source = source;
    }

    @Override
    public void keyPressed(KeyEvent ev) {
        if ( (ev.getKeyCode() == KeyEvent.VK_F2) &&
                !ev.isShiftDown() ) {
            // Plain F2 uses the account picker, restricted by the owner's selections.
            ReferenceValue item = AccountSearch.pickAccountIn(source, owner.selections);

            if (item != null) {
                // The text is replaced, not appended to, since the field holds one value.
                owner.input.setValue4(new TextValue(item.getRange().asText()));
            }

        } else if ( (ev.getKeyCode() == KeyEvent.VK_F3) &&
                !ev.isShiftDown() ) {
            ReferenceValue item;

            // Plain F3 uses the record picker only for attachment tables whose page size is above
            // one.
            if (source instanceof AttachmentBaseTable &&
                    ((AttachmentBaseTable) source).getPageSize() > 1) {
                item = RecordSearchDialog.pickFichaIn((AttachmentBaseTable) source, owner.selections);
            } else {
                item = AccountSearch.pickAccountIn(source, owner.selections);
            }

            if (item != null) {
                owner.input.setValue4(new TextValue(item.getRange().asText()));
            }

        } else if ( (ev.getKeyCode() == KeyEvent.VK_F2) ||
                (ev.getKeyCode() == KeyEvent.VK_F3) ) {
            // Only Shift+F2 and Shift+F3 reach this branch. The last argument tells
            // searchRecordsWith whether the key was F3.
            ReferenceValue item;

            if (source instanceof AttachmentBaseTable &&
                    ((AttachmentBaseTable) source).getPageSize() > 1) {
                item = SearchDialog.searchRecordsWith((AttachmentBaseTable) source, owner.selections, ev.getKeyCode() == KeyEvent.VK_F3);
            } else {
                item = AccountSearch.pickAccountIn(source, owner.selections);
            }

            if (item != null) {
                owner.input.setValue4(new TextValue(item.getRange().asText()));
            }

        } else if (ev.getKeyCode() == KeyEvent.VK_F4 &&
                source instanceof AttachmentBaseTable) {
            AttachmentBaseTable table = (AttachmentBaseTable) source;
            String expression = owner.input.getText5().trim();

            // A blank field opens the table's editor. Other text filters a listing on the
            // auxiliary field, with the code 5 passed to FilterNode as given.
            if (expression.length() == 0) {
                MenuActions.showAttachmentEditor(table);
            } else {
                // Listado filtrado
                Vector conditions = new Vector();
                conditions.add(new FilterNode(new FilterCondition(
                        table.getAuxiliaryField()), new TextValue(expression), 5));
                MenuActions.showListing((Section) table, conditions);
            }
        }
    }
}
