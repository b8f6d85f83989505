package com.taltetec.G4100.views;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Search shortcuts of a record panel's first field, the keys its search menu
 * (ContextMenuHandler) names: F2 quick search, F3 extended search, Shift F2 smart search and
 * Shift F3 search by groups.
 */
class ShortcutKeyHandler extends KeyAdapter {
    final RecordPanel panel;

    ShortcutKeyHandler(RecordPanel panel) {
        this.panel = panel;
    }

    @Override
    public void keyPressed(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.VK_F2) {
            if (event.isShiftDown()) panel.smartSearch();
            else panel.quickSearch();
            event.consume();
        } else if (event.getKeyCode() == KeyEvent.VK_F3) {
            if (event.isShiftDown()) panel.groupSearch();
            else panel.extendedSearch();
            event.consume();
        }
    }
}
