/*
 * Handles function-key shortcuts on key release for the lot field of SalesLineEditor. They work
 * only while owner.editing is set and currentLine3 is positive. F2, F3 and unmodified F12 build a
 * label from currentLine3 and write it into the lot field. Plain F4 looks up a lot from the lot
 * field's text and opens the lot editor, and Shift+F4 shows the owner's lot popup for that lot.
 */
package com.taltetec.G4100.editor;

import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.Lot;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.pricing.ArticleLookup;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class ShortcutKeyReleaseHandler extends KeyAdapter {
    final SalesLineEditor owner;

    ShortcutKeyReleaseHandler(SalesLineEditor owner) {
        this.owner = owner;
    }

    @Override
    public void keyReleased(KeyEvent keyEvent) {
        // When editing is false or currentLine3 is missing or not positive, every key is ignored.
        if (owner.editing && owner.currentLine3 != null && owner.currentLine3.getLong() > 0) {

            if (keyEvent.getKeyCode() == KeyEvent.VK_F2 || keyEvent.getKeyCode() == KeyEvent.VK_F3 || (keyEvent.getKeyCode() == KeyEvent.VK_F12 && !keyEvent.isAltDown() && !keyEvent.isShiftDown() && !keyEvent.isControlDown())) {

                String finalReference = ArticleLookup.buildLabelWithKey(owner.currentLine3, keyEvent);

                // A null label leaves the lot field unchanged.
                if (finalReference != null) {
                    owner.form.lotField.setText(finalReference);
                }
            } else if (keyEvent.getKeyCode() == KeyEvent.VK_F4 && !keyEvent.isShiftDown()) {
                LongValue key = ArticleLookup.findLotByUsage(owner.currentLine3, owner.form.lotField.getText(), false);
                // Both F4 branches ignore a null or non-positive lot key.
                if (key != null && key.getLong() > 0) {
                    MenuActions.showRecordEditorFor(Lot.getInstance(), key);
                }
            } else if (keyEvent.getKeyCode() == KeyEvent.VK_F4 && keyEvent.isShiftDown()) {
                LongValue key = ArticleLookup.findLotByUsage(owner.currentLine3, owner.form.lotField.getText(), false);
                if (key != null && key.getLong() > 0) {
                    owner.showLotPopup(key);
                }
            }
        }
    }


}
