/*
 * Handles function keys on a DataTextField's input, either to add catalog records to its
 * comma-separated list or to open the catalog. F2 and F3 open a picker on the catalog of the
 * owner's LookupField column. A chosen record's range text is appended and written back to the
 * input as a TextValue. The picker used depends on the key, on whether Shift is held, and on
 * whether the catalog is an AttachmentBaseTable with a page size above one. F4 on such a table
 * opens its editor or a filtered listing.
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
import com.taltetec.G4100.tables.Section;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

/**
 * Abre un navegador de la coleccion de valores para agregar
 * items al campo
 */
class DataKeyAdapter extends KeyAdapter {
    /**
     * The field whose input text is read and rewritten; its getSource supplies the catalog
     * searched by every branch.
     */
    final DataTextField owner;

    DataKeyAdapter(DataTextField owner) {
        this.owner = owner;
    }

    @Override
    public void keyPressed(KeyEvent ev) {
        // Plain F2 uses the account picker whatever the catalog type is.
        if ( (ev.getKeyCode() == KeyEvent.VK_F2) &&
                !ev.isShiftDown() ) {
            ReferenceValue item = AccountSearch.pickAccountFrom(owner.getSource().filter);

            // A null item means nothing was picked, and the text is then left untouched.
            if (item != null) {
                String current = owner.input.getText5();

                // A separator is added only when the text holds more than a leading '!'. For
                // example, "" and "!" get none, while "!12" becomes "!12, " before the new item is
                // added.
                if (current.length() > (current.startsWith("!") ? 1 : 0)) {
                    current +=  ", ";
                }

                current += item.getRange().getText();
                owner.input.setValue4(new TextValue(current));
            }

        } else if ( (ev.getKeyCode() == KeyEvent.VK_F3) &&
                !ev.isShiftDown() ) {
            ReferenceValue item;

            // Plain F3 uses the record picker only for attachment tables whose page size is above
            // one; any other catalog falls back to the account picker.
            if (owner.getSource().filter instanceof AttachmentBaseTable &&
                    ((AttachmentBaseTable) owner.getSource().filter).getPageSize() > 1) {
                item = RecordSearchDialog.pickFicha((AttachmentBaseTable) owner.getSource().filter);
            } else {
                item = AccountSearch.pickAccountFrom(owner.getSource().filter);
            }

            if (item != null) {
                String current = owner.input.getText5();

                if (current.length() > (current.startsWith("!") ? 1 : 0)) {
                    current +=  ", ";
                }

                current += item.getRange().getText();
                owner.input.setValue4(new TextValue(current));
            }

        } else if ( (ev.getKeyCode() == KeyEvent.VK_F2) ||
                (ev.getKeyCode() == KeyEvent.VK_F3) ) {
            // Reached only with Shift held, since plain F2 and plain F3 are taken above. The
            // boolean tells searchRecords whether the key was F3.
            ReferenceValue item;

            if ( owner.getSource().filter instanceof AttachmentBaseTable &&
                    ((AttachmentBaseTable) owner.getSource().filter).getPageSize() > 1) {
                item = SearchDialog.searchRecords((AttachmentBaseTable) owner.getSource().filter, ev.getKeyCode() == KeyEvent.VK_F3);
            } else {
                item = AccountSearch.pickAccountFrom(owner.getSource().filter);
            }

            if (item != null) {
                String current = owner.input.getText5();

                if (current.length() > (current.startsWith("!") ? 1 : 0)) {
                    current += ", ";
                }

                current += item.getRange().getText();
                owner.input.setValue4(new TextValue(current));
            }

        } else if (ev.getKeyCode() == KeyEvent.VK_F4 &&
                owner.getSource().filter instanceof AttachmentBaseTable) {
            AttachmentBaseTable table = (AttachmentBaseTable) owner.getSource().filter;
            String expression = owner.input.getText5().trim();

            // A blank field opens the table's editor. Any other trimmed text becomes a condition
            // on the auxiliary field, with the code 5 passed to FilterNode as given.
            if (expression.length() == 0) {
                MenuActions.showAttachmentEditor(table);
            } else {
                // Listado filtrado
                Vector conditions = new Vector();
                conditions.add(new FilterNode(new FilterCondition(table.getAuxiliaryField()),
                        new TextValue(expression), 5));
                MenuActions.showListing((Section) table, conditions);
            }
        }
    }
}
