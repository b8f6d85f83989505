/*
 * When the watched component loses focus, the owner first loads the article from the input. Unless
 * overlaySearchLines is set, an input that resolved to no article is selected and focus is pulled
 * back to the article field. Last, if extrasChanged is set, the line is saved and the flag is
 * cleared.
 */
package com.taltetec.G4100.editor;

import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.views.ContextMenu;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.desktop.MainDesktopFrame;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class FocusLostCommitHandler extends FocusAdapter {
    final ContextMenu view;
    final SalesLineEditor3 owner;

    FocusLostCommitHandler(SalesLineEditor3 owner, ContextMenu view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void focusLost(FocusEvent focusEvent) {
        this.owner.loadArticleFromInput();
        if (!this.owner.overlaySearchLines) {
            boolean selectAll;
            // A null or non-positive articleRef means the input did not resolve to an article.
            if (this.owner.articleRef == null || this.owner.articleRef.getLong() <= 0) {
                // The exact text "=0" skips the error handling completely.
                if (!this.owner.form.articleField.getText().equals("=0")) {
                    // Empty text is selected and refocused, but without the error sound.
                    if (this.owner.form.articleField.getText().length() > 0) {
                        SpeechUtil.playSound("mal.wav");
                    }
                    this.owner.form.articleField.selectAll();
                    // Focus is reclaimed only if the view's frame is focused, the field is on
                    // screen and no search is running. The selectAll local only holds the
                    // searching flag.
                    if (MainDesktopFrame.isFrameFocused(this.view.getPanel()) && this.owner.form.articleField.textField().isShowing()) {
                        selectAll = this.owner.searching;
                        if (!selectAll) {
                            this.owner.form.articleField.activate();
                        }
                    }
                }
            }
        }
        if (this.owner.extrasChanged) {
            // A zero quantity is replaced by DecimalValue(1000000, 0) before saving.
            if (this.owner.form.quantityField.getDecimal().getAmount().longValue() == 0L) {
                this.owner.form.quantityField.setValue(new DecimalValue(1000000L, 0));
            }
            this.owner.canSave();
            // The flag is cleared after canSave whatever its outcome, so the next focus loss does
            // not save again.
            this.owner.extrasChanged = false;
        }
    }


}
