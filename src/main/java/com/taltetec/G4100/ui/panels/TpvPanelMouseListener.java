/*
 * Handles mouse clicks on the TPV panel's touch-mode toggle: a right click opens a popup whose
 * single item reloads the TPV screen through the controller with openDefaultScreen(false).
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.sales.PosScreen;
import com.taltetec.G4100.app.text.Messages;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TpvPanelMouseListener extends MouseAdapter {
    final PosScreen controller;
    final TpvPanel owner;

    TpvPanelMouseListener(TpvPanel owner, PosScreen controller) {
        this.owner = owner;
        this.controller = controller;
    }

    @Override
    public void mouseClicked(MouseEvent ev) {
        // Right click offers reloading the TPV screen
        if (ev.getButton() == ev.BUTTON3) {
            // A new popup is built on every right click and anchored on the owner's toggle.
            PopupMenuPanel popup = new PopupMenuPanel();
            popup.addChild(new SmallActionMenuItem(null, Messages.get("cargarPantallaTPV"), ev2 -> controller.openDefaultScreen(false)));
            popup.showAt(owner.touchModeButton, 10, 10);
        }
    }
}
