/*
 * Key-release shortcuts for a LineItemsController's lot field. They act only while the owner is
 * loaded and its selected article has a positive id. F2, F3 or a bare F12 write a label into the
 * lot field, built from the article, the key and the first manufacturing row for the current line.
 * F4 resolves the lot field's text to a lot of that article and opens its record editor, or a lot
 * popup with Shift.
 */
package com.taltetec.G4100.editor;

import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.Lot;
import com.taltetec.G4100.tables.ManufacturingTable;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.pricing.ArticleLookup;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

class FieldKeyReleaseListener extends KeyAdapter {

    final LineItemsController owner;
    FieldKeyReleaseListener(LineItemsController owner) {
        this.owner = owner;
    }
    @Override
    public void keyReleased(KeyEvent e) {
        // The guard comes before any key check, so while loaded is false even F4 does nothing.
        if (!owner.loaded || owner.selectedArticle == null || owner.selectedArticle.getId() <= 0) {
            return;
        }

        if (e.getKeyCode() == KeyEvent.VK_F2 || e.getKeyCode() == KeyEvent.VK_F3 || (e.getKeyCode() == KeyEvent.VK_F12 && (!e.isAltDown() && !e.isShiftDown() && !e.isControlDown()))) {

            Vector conds = new Vector();
            FilterCondition filterCondition = new FilterCondition(ManufacturingTable.getInstance().getField(6));

            conds.add(filterCondition);
            Vector queryByAgentresults = DatabaseSession.getInstance().queryByAgent(ManufacturingTable.getInstance(), conds, owner.currentLine);
            // No manufacturing row gives a null result, which leaves matchedLine null.
            ReferenceValue matchedLine = queryByAgentresults == null ? null : ((ReferenceValue) queryByAgentresults.firstElement());

            // Unlike the key-press handler, this label does not use the finish set, and nothing is
            // reloaded after the lot field is set.
            String lote = ArticleLookup.buildLabelWithMatch(owner.selectedArticle, e, matchedLine);
            if (lote != null) {
                owner.lineForm.lotField.setText(lote);

            }

        } else if (e.getKeyCode() == KeyEvent.VK_F4 && !e.isShiftDown()) {
            // Show editor for lot
            LongValue lotReference = ArticleLookup.findLot(owner.selectedArticle, owner.lineForm.lotField.getText(), false);
            // A missing lot, or one whose id is zero or less, ends the handler quietly, with no
            // sound or dialog.
            if (lotReference == null || lotReference.getId() <= 0) {
                return;
            }
            MenuActions.showRecordEditorFor(Lot.getInstance(), lotReference);
        } else if (e.getKeyCode() == KeyEvent.VK_F4 && e.isShiftDown()) {
            LongValue lotReference = ArticleLookup.findLot(owner.selectedArticle, owner.lineForm.lotField.getText(), false);
            if (lotReference == null || lotReference.getId() <= 0) {
                return;
            }
            owner.showLotPopup(lotReference);
        }

    }

}
