/*
 * When a section's first control gains focus while the panel is DELETED, the first ContextMenu
 * action is reset.
 */
package com.taltetec.G4100.views;


import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class FocusRefresher2 extends FocusAdapter {
    final ContextMenu panel;
    final RecordPanel recordPanel;

    FocusRefresher2(RecordPanel recordPanel, ContextMenu panel) {
        this.recordPanel=recordPanel;
        this.panel=panel;
    }

    @Override
    public void focusGained(FocusEvent e) {
        if (recordPanel.state==RecordPanel.DELETED)
            panel.actions.firstElement().reset();
    }
}
