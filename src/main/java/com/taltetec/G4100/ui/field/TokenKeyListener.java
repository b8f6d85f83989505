/*
 * Function keys on a TokenListPanel: F2 opens an account search and F3 a record search, while
 * Shift+F2 or Shift+F3 opens the general search dialog. In each case the code of the chosen record
 * is added to the end of the comma-separated text. F4 opens the owning table's editor or a listing
 * filtered by the typed text. Every search gets the owner's selectedItems.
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

class TokenKeyListener extends KeyAdapter {
    final TokenListPanel owner;

    TokenKeyListener(TokenListPanel owner) {
        this.owner = owner;
    }

    @Override
    public void keyPressed(KeyEvent evt) {
        // Unshifted keys are tested first, so the third branch only ever sees Shift+F2 or
        // Shift+F3.
        if (evt.getKeyCode() == KeyEvent.VK_F2 && !evt.isShiftDown()) {
            // Assumes the base field's owner is a CatalogBase; any other owner type throws a
            // ClassCastException.
            ReferenceValue selectedValue = AccountSearch.selectAccount((CatalogBase) owner.getBaseField().getOwner(), owner.selectedItems);

            if (selectedValue != null) {
                String text = owner.input.getText();
                // A separator is added only when text already exists, so "A01" plus a chosen B02
                // gives "A01, B02", and an empty field gives just "B02".
                if (text.length() > 0) text += ", ";
                text += (selectedValue).getRange().getCode();

                owner.input.setValue(new TextValue(text));
            }
        } else if (evt.getKeyCode() == KeyEvent.VK_F3 && !evt.isShiftDown()) {
            ReferenceValue selectedValue = RecordSearchDialog.selectRecord(owner.getBaseField().getOwner(), owner.selectedItems);

            if (selectedValue != null) {
                String text = owner.input.getText();
                if (text.length() > 0) text += ", ";
                text += (selectedValue).getRange().getCode();

                owner.input.setValue(new TextValue(text));
            }
        } else if (evt.getKeyCode() == KeyEvent.VK_F2 || evt.getKeyCode() == KeyEvent.VK_F3) {
            // The last argument is true for Shift+F3 and false for Shift+F2.
            ReferenceValue selectedValue = SearchDialog.searchRecordsWith(owner.getBaseField().getOwner(),
                    owner.selectedItems, (evt.getKeyCode() == KeyEvent.VK_F3));

            if (selectedValue != null) {
                String text = owner.input.getText();
                if (text.length() > 0) text += ", ";
                text += (selectedValue).getRange().getCode();

                owner.input.setValue(new TextValue(text));
            }
        } else if (evt.getKeyCode() == KeyEvent.VK_F4) {
            // With an empty input the record editor opens; otherwise a listing opens, filtered on
            // the table's auxiliary field with the typed text and also on every node in
            // selectedItems.
            AttachmentBaseTable table = (AttachmentBaseTable) owner.getBaseField().getOwner();

            String id = owner.input.getText().trim();

            if (id.length() == 0) {
                MenuActions.showRecordEditor(table);
            } else {
                final Vector filters = new Vector();
                filters.add(new FilterNode(new FilterCondition(table.getAuxiliaryField()), new TextValue(id), 5));
                filters.addAll(owner.selectedItems);
                MenuActions.showListing((Section) table, filters);
            }
        }
    }
}
