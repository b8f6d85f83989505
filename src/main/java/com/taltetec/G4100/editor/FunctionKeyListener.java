/*
 * Function-key handler for LineEditor2 that works only after an article is loaded with a positive
 * id. F2, F3 or an unmodified F12 builds a label from the article and the key event and writes it
 * into the lot field. F4 resolves the lot field's text to a lot and opens its record editor, and
 * Shift+F4 opens the batch popup for it.
 */
package com.taltetec.G4100.editor;

import com.taltetec.G4100.tables.Lot;
import com.taltetec.G4100.datetime.LongValue;

class FunctionKeyListener extends java.awt.event.KeyAdapter {

    final LineEditor2 owner;

    FunctionKeyListener(LineEditor2 owner){

        this.owner=owner;

    }

    public void keyReleased(java.awt.event.KeyEvent event)
    {
        if(owner.articleLoaded && (owner.articleId != null && owner.articleId.getValue5()>0)) {

            // F2 and F3 fire with any modifiers; only F12 requires Alt, Shift and Ctrl all to be
            // released.
            if (event.getKeyCode() == java.awt.event.KeyEvent.VK_F2 || event.getKeyCode() == java.awt.event.KeyEvent.VK_F3 || (event.getKeyCode() == java.awt.event.KeyEvent.VK_F12 && !event.isAltDown() && !event.isShiftDown() && !event.isControlDown())) {

                final String source = com.taltetec.G4100.pricing.ArticleLookup.buildLabelWithKey(owner.articleId, event);

                // A null label keeps the lot field's text.
                if (source != null) {

                    owner.form.lotField.setText(source);
                }
            }

            else {
                if (event.getKeyCode() == java.awt.event.KeyEvent.VK_F4 && !event.isShiftDown()) {

                    final LongValue blockValue = com.taltetec.G4100.pricing.ArticleLookup.findLotByUsage(owner.articleId, owner.form.lotField.getText(), false);

                    // Lots without a positive id are ignored, so lot text that matches nothing
                    // does nothing.
                    if (blockValue != null && blockValue.getValue5() > 0) {

                        com.taltetec.G4100.report.MenuActions.showRecordEditorFor(Lot.getInstance(), blockValue);
                    }
                }
                else {
                    // Shift+F4 performs the same lookup as F4 but shows the owner's popup.
                    if (event.getKeyCode() == java.awt.event.KeyEvent.VK_F4 && event.isShiftDown())
                    {
                        final LongValue blockValue = com.taltetec.G4100.pricing.ArticleLookup.findLotByUsage(owner.articleId, owner.form.lotField.getText(), false);

                        if (blockValue != null && blockValue.getValue5() > 0) {

                            owner.showBatchPopup(blockValue);
                        }
                    }
                }
            }
        }

    }

}
