/*
 * Keyboard handling for the text suggestion popup, using the static selection state in
 * SuggestionPopup. Up and Down move the highlight within the visible suggestions. Enter accepts
 * the highlighted item of lastItems, or the typed text when nothing is highlighted. Escape and Tab
 * hand the typed text back. Every key except Up and Down hides the popup.
 */
package com.taltetec.G4100.search;

import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.ui.panels.TextFieldPanel;

import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JPopupMenu;

class SearchKeyListener extends KeyAdapter {
    final ActionListener updateHighlight;
    final PointHandler acceptor;
    final JPopupMenu popup;
    final TextFieldPanel text;

    SearchKeyListener(final ActionListener updateHighlight, final PointHandler acceptor, final JPopupMenu p, TextFieldPanel text) {
        super();
        this.updateHighlight = updateHighlight;
        this.acceptor = acceptor;
        popup = p;
        this.text = text;
    }

    public void keyReleased(KeyEvent keyEvent) {
        if (keyEvent.getKeyCode() == KeyEvent.VK_UP) {
            // The highlight stops at the first item. With no results, currentSuggestion is -1 and
            // nothing moves.
            if (SuggestionPopup.currentSuggestion >0) {
                SuggestionPopup.currentSuggestion--;
                updateHighlight.actionPerformed(null);
            }
        } else if (keyEvent.getKeyCode() == KeyEvent.VK_DOWN) {
            // With 3 visible items the index stops at 2. With none, -1 < -1 fails and nothing
            // moves.
            if (SuggestionPopup.currentSuggestion < SuggestionPopup.visibleSuggestions -1){
                SuggestionPopup.currentSuggestion++;
                updateHighlight.actionPerformed(null);
            }
        } else if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
            if (SuggestionPopup.currentSuggestion >-1) {
                acceptor.handle(SuggestionPopup.lastItems.elementAt(SuggestionPopup.currentSuggestion), new Point());
                popup.setVisible(false);
            } else{
                acceptor.handle(new TextValue(text.getText5()), new Point());
                popup.setVisible(false);
            }
        } else if (keyEvent.getKeyCode() == KeyEvent.VK_ESCAPE) {
            // Escape passes a null point where Enter and Tab pass a new Point, which lets the
            // acceptor tell them apart.
            acceptor.handle(new TextValue(text.getText5()),null);
            popup.setVisible(false);
        } else if (keyEvent.getKeyCode() == KeyEvent.VK_TAB) {
            acceptor.handle(new TextValue(text.getText5()), new Point());
            popup.setVisible(false);
        }
    }
}
