/*
 * Handles key releases in the search window's text field: Enter starts a new search and Escape
 * disposes the window's dialog, while other keys are ignored.
 */
package com.taltetec.G4100.search;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class SearchKeyListener2 extends KeyAdapter {
    final SearchWindow owner;
    
    SearchKeyListener2(SearchWindow searchWindow) {
        super();
        owner = searchWindow;
    }

    @Override
    public void keyReleased(KeyEvent event) {
        if(event.getKeyCode()==KeyEvent.VK_ENTER) {
            owner.startSearch();
        }
        else {
            if(event.getKeyCode()==KeyEvent.VK_ESCAPE) {
                // The dialog is created only by show(), so Escape works only after the window has
                // been shown.
                owner.dialog.dispose();
            }
        }
    }
}
