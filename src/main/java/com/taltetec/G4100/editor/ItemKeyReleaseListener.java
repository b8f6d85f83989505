/*
 * Key-release shortcuts for a SaleLineEditor's lot field, active only while the editor is loaded
 * and currentArticle has a positive id. F2, F3 or a bare F12 write a label into the lot field,
 * built from the article, the key and the first manufacturing row for the current line. F4
 * resolves the lot field's text to a lot of that article and opens its record editor, or a lot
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

class ItemKeyReleaseListener extends KeyAdapter {

    final SaleLineEditor owner;

    ItemKeyReleaseListener(SaleLineEditor owner) {
        this.owner = owner;
    }

    @Override
    public void keyReleased(KeyEvent e) {
        // The guard runs before any key check, so every shortcut here is ignored until the owner's
        // loaded flag is true.
        if (!owner.loaded || owner.currentArticle == null || owner.currentArticle.getId() <= 0) {
            return;
        }

        if (e.getKeyCode() == KeyEvent.VK_F2 || e.getKeyCode() == KeyEvent.VK_F3 || (e.getKeyCode() == KeyEvent.VK_F12 && !e.isAltDown() && !e.isShiftDown() && !e.isControlDown())) {
            // Fill the lot field from the current manufacturing line
            Vector conds = new Vector<>();
            FilterCondition filterCondition = new FilterCondition(ManufacturingTable.getInstance().getField(6));
            conds.add(filterCondition);
            // The cast to a Vector of ReferenceValue lets firstElement below be used without a
            // cast of its own.
            Vector<ReferenceValue> queryByAgentresults = (Vector<ReferenceValue>) DatabaseSession.getInstance().queryByAgent(ManufacturingTable.getInstance(), conds, owner.currentLine);
            // No manufacturing row gives a null result, which leaves matchedLine null.
            ReferenceValue matchedLine = queryByAgentresults == null ? null : queryByAgentresults.firstElement();

            // The label depends on the article, the key and the match, not on currentLot, and a
            // null label leaves the lot field unchanged.
            String lote = ArticleLookup.buildLabelWithMatch(owner.currentArticle, e, matchedLine);
            if (lote != null) {
                owner.lineFields.lotField.setText(lote);
            }

        } else if (e.getKeyCode() == KeyEvent.VK_F4 && !e.isShiftDown()) {
            // Show editor for lot
            LongValue lotReference = ArticleLookup.findLot(owner.currentArticle, owner.lineFields.lotField.getText(), false);
            // No lot, or a lot whose id is zero or less, ends quietly, with no sound or error
            // dialog, unlike the F4 finish check on key press.
            if (lotReference == null || lotReference.getId() <= 0) {
                return;
            }
            MenuActions.showRecordEditorFor(Lot.getInstance(), lotReference);
        } else if (e.getKeyCode() == KeyEvent.VK_F4 && e.isShiftDown()) {
            LongValue lotReference = ArticleLookup.findLot(owner.currentArticle, owner.lineFields.lotField.getText(), false);
            if (lotReference == null || lotReference.getId() <= 0) {
                return;
            }
            owner.showLotPopup(lotReference);
        }
    }
}
