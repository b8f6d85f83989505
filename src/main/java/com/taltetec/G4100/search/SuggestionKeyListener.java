/*
 * Keyboard handling for the list suggestion popup, using the static state in SuggestionPopup. Up
 * and Down move the highlight within the visible rows. Enter accepts the highlighted element of
 * currentVec. Escape and Tab hand null to the acceptor, and both close the popup.
 */
package com.taltetec.G4100.search;

import com.taltetec.G4100.support.callbacks.PointHandler;

import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JPopupMenu;

class SuggestionKeyListener extends KeyAdapter {
    final ActionListener updateHighlight;
    final PointHandler acceptor;
    final JPopupMenu popup;

    SuggestionKeyListener(final ActionListener updateHighlight, final PointHandler acceptor, final JPopupMenu p) {
        super();
        this.updateHighlight = updateHighlight;
        this.acceptor = acceptor;
        popup = p;
    }

    public void keyReleased(KeyEvent keyEvent) {
        if (keyEvent.getKeyCode() == KeyEvent.VK_UP) {
            if (SuggestionPopup.currentSuggestion >0) {
                SuggestionPopup.currentSuggestion--;
                updateHighlight.actionPerformed(null);
            }
        } else if (keyEvent.getKeyCode() == KeyEvent.VK_DOWN) {
            if (SuggestionPopup.currentSuggestion < SuggestionPopup.visibleSuggestions -1){
                SuggestionPopup.currentSuggestion++;
                updateHighlight.actionPerformed(null);
            }
        } else if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
            // With nothing highlighted, Enter does nothing and the popup stays open. The text
            // popup instead accepts the typed text.
            if (SuggestionPopup.currentSuggestion >-1) {
                acceptor.handle(SuggestionPopup.currentVec.elementAt(SuggestionPopup.currentSuggestion), null);
                popup.setVisible(false);
            }
        } else if (keyEvent.getKeyCode() == KeyEvent.VK_ESCAPE) {
            acceptor.handle(null,null);
            popup.setVisible(false);
        } else if (keyEvent.getKeyCode() == KeyEvent.VK_TAB) {
            acceptor.handle(null,null);
            popup.setVisible(false);
        }
    }
}
