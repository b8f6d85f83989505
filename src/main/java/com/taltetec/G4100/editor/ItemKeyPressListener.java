/*
 * Key-press shortcuts for a SaleLineEditor's finish field, using currentArticle and currentLot.
 * F2, F3 or a bare F12 build a label from the first manufacturing row matched for the current line
 * and put it in the finish field. F4 opens currentLot in the finish set record editor, or a popup
 * with Shift, when currentArticle has a positive id.
 */
package com.taltetec.G4100.editor;

import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.FinishSetTable;
import com.taltetec.G4100.tables.ManufacturingTable;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.pricing.ArticleLookup;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.dialog.Dialogs;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

class ItemKeyPressListener extends KeyAdapter {

    final SaleLineEditor owner;

    ItemKeyPressListener(SaleLineEditor owner) {
        this.owner = owner;
    }

    @Override
    public void keyPressed(KeyEvent e) {

        // F12 is taken only with no Alt, Shift or Control held, while F2 and F3 ignore modifiers.
        if (e.getKeyCode() == KeyEvent.VK_F2 || e.getKeyCode() == KeyEvent.VK_F3 || (e.getKeyCode() == KeyEvent.VK_F12 && (!e.isAltDown() && !e.isShiftDown() && !e.isControlDown()))) {
            Vector conds = new Vector<>();
            FilterCondition filterCondition = new FilterCondition(ManufacturingTable.getInstance().getField(6));

            conds.add(filterCondition);
            Vector queryByAgentresults = DatabaseSession.getInstance().queryByAgent(ManufacturingTable.getInstance(), conds, owner.currentLine);
            // No manufacturing row gives a null result, which leaves matchedLine null.
            ReferenceValue matchedLine = queryByAgentresults == null ? null : ((ReferenceValue) queryByAgentresults.firstElement());

            // The label is built from currentLot, the same record the F4 branch opens. Unlike
            // FieldKeyPressListener, no finishes are reloaded after the text is set.
            String lote = ArticleLookup.buildLotLabelWithMatch(owner.currentArticle, owner.currentLot, e, matchedLine);
            // A null label leaves the finish field unchanged.
            if (lote != null) {
                owner.lineFields.finishField.setText(lote);

            }

        } else if (e.getKeyCode() == KeyEvent.VK_F4 && owner.currentArticle != null && owner.currentArticle.getId() > 0) {
            // Show editor for related finish
            if ((owner.currentLot == null || owner.currentLot.getId() <= 0)) {
                // A missing currentLot, or one whose id is zero or less, plays the sound, shows
                // the no-finishes error and returns before any editor opens.
                SpeechUtil.playSound("mal.wav");
                Dialogs.showError(Messages.get("elArticuloNoTieneAcabados"));
                return;
            }

            // With Shift held, the popup opens; without it, the record editor for the finish set
            // table opens.
            if (e.isShiftDown()) {
                owner.showFinishSetPopup(owner.currentLot);
            } else {
                MenuActions.showRecordEditorFor(FinishSetTable.getInstance(), owner.currentLot);
            }
        }

    }
}
