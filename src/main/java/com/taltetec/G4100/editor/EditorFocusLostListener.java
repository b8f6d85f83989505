/*
 * When a SaleLineEditor's article field loses focus, loads the article and rejects text that
 * resolves to no article. Rejected text is cleared, and focus may be pulled back to the field.
 */
package com.taltetec.G4100.editor;

import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.views.ContextMenu;
import com.taltetec.G4100.desktop.MainDesktopFrame;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class EditorFocusLostListener extends FocusAdapter {

    final ContextMenu view;
    final SaleLineEditor owner;

    EditorFocusLostListener(SaleLineEditor owner, ContextMenu view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void focusLost(FocusEvent e) {

        // This runs before the checks below, which read currentArticle and the field text as the
        // load leaves them.
        owner.loadSelectedArticle();
        // Rejection needs all three: no overlay search showing, no currentArticle with a positive
        // id, and text other than "=0".
        if (!owner.showsOverlaySearch && (owner.currentArticle == null || owner.currentArticle.getId() <= 0) && !owner.lineFields.articleField.getText().equals("=0")) {

            // The sound plays only if something was typed, so an empty field is cleared silently.
            if (owner.lineFields.articleField.getText().length() > 0) {
                SpeechUtil.playSound("mal.wav");
            }

            owner.lineFields.articleField.clear();

            // Focus goes back only if the view's frame is focused, the field is showing and no lot
            // lookup is running.
            if (MainDesktopFrame.isFrameFocused(view.getPanel()) && owner.lineFields.articleField.getComponent().isShowing() && !owner.lookingUpLot) {
                owner.lineFields.articleField.focus();
            }
        }

    }

}
