/*
 * Handles finish keys for LineEditor2 on key press. F2 without Shift writes a finish label, built
 * from the article and its finish reference, into the finish field. F4 looks up the finish
 * reference and opens it in the finish-set record editor, or in the owner's finish popup when
 * Shift is held. If there is no usable reference, it plays the alert sound and shows an error.
 */
package com.taltetec.G4100.editor;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.tables.FinishSetTable;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.dialog.Dialogs;

class FunctionKeyPressListener extends java.awt.event.KeyAdapter {

    final LineEditor2 owner;

    FunctionKeyPressListener(LineEditor2 owner){

        this.owner=owner;

    }

    public void keyPressed(java.awt.event.KeyEvent event)
    {
        // Shift+F2 falls through to the else branch, where it matches nothing and is ignored.
        if(event.getKeyCode()==java.awt.event.KeyEvent.VK_F2 && !event.isShiftDown()) {

            if((owner.articleId != null && owner.articleId.getValue5()>0) && (event.getKeyCode()==java.awt.event.KeyEvent.VK_F2 || event.getKeyCode()==java.awt.event.KeyEvent.VK_F3 || (event.getKeyCode()==java.awt.event.KeyEvent.VK_F12 && !event.isAltDown() && !event.isShiftDown() && !event.isControlDown()))) {

                // The finish label is built from the article and its looked-up reference; a
                // null label leaves the field unchanged.
                final LongValue articleValue=com.taltetec.G4100.pricing.ArticleLookup.computeFinishReference(DatabaseSession.getInstance(), owner.articleId);

                final String source = com.taltetec.G4100.pricing.ArticleLookup.buildLotLabel(owner.articleId, articleValue, event);

                if (source != null) {

                    owner.form.finishField.setText(source);
                }

            }

        }
        else {

            // F4 acts with any modifiers, but needs an article with a positive id; without one the
            // key is silently ignored.
            if(event.getKeyCode()==java.awt.event.KeyEvent.VK_F4 && owner.articleId != null && owner.articleId.getValue5()>0) {

                final LongValue blockValue = com.taltetec.G4100.pricing.ArticleLookup.computeFinishReference(DatabaseSession.getInstance(), owner.articleId);

                // A null or non-positive reference is treated as an article with no finishes.
                if (blockValue != null && blockValue.getValue5() > 0) {

                    if (event.isShiftDown())
                      owner.showFinishPopup(blockValue);
                    else
                      com.taltetec.G4100.report.MenuActions.showRecordEditorFor(FinishSetTable.getInstance(), blockValue);

                } else {

                    // The alert sound and the error message together report that the article has
                    // no finish reference.
                    com.taltetec.G4100.a.speech.SpeechUtil.playSound("mal.wav");
                    Dialogs.showError(Messages.get("elArticuloNoTieneAcabados"));

                }

            }

        }

    }

}
