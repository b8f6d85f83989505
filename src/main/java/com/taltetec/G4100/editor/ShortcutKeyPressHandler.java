/*
 * Gives the finish field two shortcuts in SalesLineEditor, active for a positive currentLine3.
 * Both get the finish reference from currentLine3 through the shared DatabaseSession. F2 without
 * Shift turns that reference into a label for the finish field. F4 opens the finish set editor, or
 * the owner's finish popup with Shift, and when there is no positive finish it plays an error
 * sound and shows a message instead.
 */
package com.taltetec.G4100.editor;

import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.FinishSetTable;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.pricing.ArticleLookup;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.dialog.Dialogs;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Acts on key press, not release. F2 fills the finish, and F4 opens the article's finish set.
 */
class ShortcutKeyPressHandler extends KeyAdapter {
    final SalesLineEditor owner;

    ShortcutKeyPressHandler(SalesLineEditor owner) {
        this.owner = owner;
    }

    @Override
    public void keyPressed(KeyEvent keyEvent) {
        if (keyEvent.getKeyCode() == KeyEvent.VK_F2 && !keyEvent.isShiftDown()) {
            // Inside the F2 branch the F3 and F12 tests are never true, so only the currentLine3
            // check decides.
            if (owner.currentLine3 != null && owner.currentLine3.getLong() > 0 && (keyEvent.getKeyCode() == KeyEvent.VK_F2 || keyEvent.getKeyCode() == KeyEvent.VK_F3 || (keyEvent.getKeyCode() == KeyEvent.VK_F12 && !keyEvent.isAltDown() && !keyEvent.isShiftDown() && !keyEvent.isControlDown()))) {
                // The finish reference is resolved from the article before the label is built. The
                // label goes into the finish field.
                LongValue finish = ArticleLookup.computeFinishReference(DatabaseSession.getInstance(), owner.currentLine3);

                String finalReference = ArticleLookup.buildLotLabel(owner.currentLine3, finish, keyEvent);
                // A null label leaves the finish field unchanged.
                if (finalReference != null) {
                    owner.form.finishField.setText(finalReference);
                }
            }


        } else if (keyEvent.getKeyCode() == KeyEvent.VK_F4) {
            // F4 is taken with or without Shift. Shift is checked only after a positive finish is
            // found.
            if (owner.currentLine3 != null && owner.currentLine3.getLong() > 0) {
                LongValue finish = ArticleLookup.computeFinishReference(DatabaseSession.getInstance(), owner.currentLine3);
                if (finish != null && finish.getLong() > 0) {

                    if (keyEvent.isShiftDown()) {
                        owner.showFinishPopup(finish);
                    } else {
                        MenuActions.showRecordEditorFor(FinishSetTable.getInstance(), finish);
                    }
                } else {
                    // A missing or non-positive finish gives both a sound and an error dialog.
                    SpeechUtil.playSound("mal.wav");
                    Dialogs.showError(Messages.get("elArticuloNoTieneAcabados"));
                }
            }
        }


    }


}
