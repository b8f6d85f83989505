package com.taltetec.G4100.desktop;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Listener sencillo que, al hacer clic, cierra el menú principal.
 * <p>Simplemente delega en el método del menú principal.</p>
 */
class PanelClickListener extends MouseAdapter {

    final MainDesktopFrame owner;

    PanelClickListener(MainDesktopFrame owner) {
        this.owner = owner;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Any mouse button closes the menu, and owner.menu must be set before the first click.
        owner.menu.closeMenu();
    }
}
