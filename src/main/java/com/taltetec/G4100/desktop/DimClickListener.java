/*
 * A click on the visible popup layer closes it: the base panel is re-enabled, the popup hidden and
 * emptied, and focus handed back to the registered callback panel.
 */
package com.taltetec.G4100.desktop;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

// Clic sobre el panel oscurecido cierra el popup y devuelve el foco

class DimClickListener extends MouseAdapter {
	final OverlayWindow window;

	DimClickListener(final OverlayWindow window) {
		this.window = window;
	}

	@Override
	public void mouseClicked(final MouseEvent e) {
		if (window.popupPanel.getPanel().isVisible()) {
			window.dimPanel.getPanel().setEnabled(true);
			window.popupPanel.setVisible2(false);
			window.popupPanel.removeAllChildren();
			if (window.pendingCallback != null) {
				// Runs after this event finishes; the callback is cleared so it is used once.
				SwingUtilities.invokeLater(() -> {
					window.pendingCallback.focus();
					window.pendingCallback = null;
				});
			}
		}
	}
}
