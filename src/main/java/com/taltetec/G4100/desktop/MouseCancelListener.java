package com.taltetec.G4100.desktop;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Listener que cancela el estado modal al hacer clic mientras el overlay está visible.
 * <p>Desactiva el overlay (glass pane), reactiva el panel principal y cierra el panel modal si existe.</p>
 */
class MouseCancelListener extends MouseAdapter {

    final MainDesktopFrame owner;

    /**
     * Constructor.
     * @param owner Instancia del escritorio principal a la que pertenece este listener.
     */
    MouseCancelListener(MainDesktopFrame owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Clicks cancel only while the overlay panel is visible; otherwise they are ignored.
        if (owner.glassPane.getPanel().isVisible()) {
            owner.mainPanel.getPanel().setEnabled(true);
            owner.glassPane.setActive(false);
            owner.glassPane.refresh();
            if (owner.modalPanel != null) {
                // Closing runs later on the EDT, after the overlay is cleared. modalPanel is read
                // again inside the lambda, so it must still be non-null when the lambda runs.
                SwingUtilities.invokeLater(() -> {
                    owner.modalPanel.close();
                    owner.modalPanel = null;
                });

            }
        }
    }
}
