/*
 * Handles function-key shortcuts for the lot field of SalesLineEditor3. They work only while the
 * owner is loaded and has a positive articleRef. F2, F3 and unmodified F12 build a label for the
 * article and write it into the lot field. F4 resolves a lot from the lot field's text and opens
 * either the lot editor or the lot popup.
 */
package com.taltetec.G4100.editor;

import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.Lot;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.pricing.ArticleLookup;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class ShortcutEditKeyReleaseHandler extends KeyAdapter {
    final SalesLineEditor3 owner;

    ShortcutEditKeyReleaseHandler(SalesLineEditor3 owner) {
        this.owner = owner;
    }

    @Override
    public void keyReleased(KeyEvent keyEvent) {
        // When the owner is not loaded or has no positive articleRef, every key is ignored.
        if (this.owner.loaded && this.owner.articleRef != null && this.owner.articleRef.getLong() > 0) {
            if (keyEvent.getKeyCode() == KeyEvent.VK_F2 || keyEvent.getKeyCode() == KeyEvent.VK_F3 || (keyEvent.getKeyCode() == KeyEvent.VK_F12 && !keyEvent.isAltDown() && !keyEvent.isShiftDown() && !keyEvent.isControlDown())) {
                // searching is true only while the label is built. FocusLostCommitHandler reads
                // this flag and does not refocus the article field while it is set.
                this.owner.searching = true;
                String finalReference = ArticleLookup.buildLabelWithKey(this.owner.articleRef, keyEvent);
                this.owner.searching = false;

                // A null label leaves the lot field unchanged.
                if (finalReference != null) {
                    this.owner.form.lotField.setText(finalReference);
                }
            } else if (keyEvent.getKeyCode() == KeyEvent.VK_F4 && !keyEvent.isShiftDown()) {
                // Both F4 branches resolve the lot from the lot field's text. Shift+F4 shows the
                // popup, and plain F4 opens the lot editor.
                LongValue key = ArticleLookup.findLotByUsage(this.owner.articleRef, this.owner.form.lotField.getText(), false);
                // A null or non-positive lot key means no lot matched the text, so nothing opens.
                if (key != null && key.getLong() > 0) {
                    MenuActions.showRecordEditorFor(Lot.getInstance(), key);
                }
            } else if (keyEvent.getKeyCode() == KeyEvent.VK_F4 && keyEvent.isShiftDown()) {
                LongValue key = ArticleLookup.findLotByUsage(this.owner.articleRef, this.owner.form.lotField.getText(), false);
                if (key != null && key.getLong() > 0) {
                    this.owner.showLotPopup(key);
                }
            }
        }
    }


}
