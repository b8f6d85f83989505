/*
 * Pressing Escape re-enables the main panel, switches off and repaints the glass pane, and closes
 * any open modal panel, the same reset a click on the overlay performs.
 */
package com.taltetec.G4100.desktop;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;

/**
 * Listener de teclado que escucha la tecla {@code ESC} para cancelar el estado modal.
 */
class EscapeKeyListener2 extends KeyAdapter {

    final MainDesktopFrame owner;

    EscapeKeyListener2(MainDesktopFrame owner) {
        this.owner = owner;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            owner.mainPanel.getPanel().setEnabled(true);
            owner.glassPane.setActive(false);
            owner.glassPane.refresh();
            if (owner.modalPanel != null) {
                // Closing and clearing the modal panel are queued together on the event thread,
                // after the current key event.
                SwingUtilities.invokeLater(() -> {
                    owner.modalPanel.close();
                    owner.modalPanel = null;
                });

            }
        }
    }
}
