/*
 * Handles keys pressed in the selection panel's text field. Up and down move the table's row
 * selection, and each move scrolls the table to keep that row in view. Enter turns the selected
 * row into a ReferenceValue stored on the owning panel and then closes the picker. Escape closes
 * the picker without setting any selection.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.search.ItemPicker;

class KeyNavigationListener extends KeyAdapter {
    final ItemPicker callback;
    final SelectionPanel owner;
    KeyNavigationListener(final SelectionPanel owner, final ItemPicker callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void keyPressed(final KeyEvent pinKevt) {
        if (pinKevt.getKeyCode() == KeyEvent.VK_DOWN) {
            owner.tableModel.selectNext();
            owner.tableModel.scrollToSelection();

        } else if (pinKevt.getKeyCode() == KeyEvent.VK_UP) {
            owner.tableModel.selectPrevious();
            owner.tableModel.scrollToSelection();
        } else if (pinKevt.getKeyCode() == KeyEvent.VK_ENTER) {

            // With no selected row, Enter does nothing and the picker stays open.
            if (owner.tableModel.getSelectedItem() != null) {
                final Vector l = owner.tableModel.getSelectedItem();
                if (l != null) {
                    // Rows with a numeric second column carry the text in column 3 when present, else in column 2
                    if (l.elementAt(1) instanceof NumericValue) {
                        // A three-element row takes its text from index 2. A longer row uses index
                        // 3 only when that element is a TextValue; otherwise it falls back to
                        // index 2. For example, [LongValue, NumericValue, TextValue, TextValue]
                        // yields the text at index 3.
                        if (l.size() == 3 || !(l.elementAt(3) instanceof TextValue))
                            owner.selection = new ReferenceValue((LongValue) l.elementAt(0),
                                    (NumericValue) l.elementAt(1),
                                    (TextValue)l.elementAt(2));
                        else
                            owner.selection = new ReferenceValue((LongValue) l.elementAt(0),
                                    (NumericValue) l.elementAt(1),
                                    (TextValue)l.elementAt(3));
                    }
                    else
                        owner.selection = new ReferenceValue((LongValue) l.elementAt(0), new NumericValue(0L),
                                (TextValue)l.elementAt(1));

                    // Closing comes after the assignment, so the selection is already set when the
                    // picker closes.
                    callback.close();
                }

            }
        } else if (pinKevt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            // Escape leaves owner.selection untouched, so it keeps whatever value it already had.
            callback.close();
        }
    }

}
