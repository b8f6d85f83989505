/*
 * Pressing Escape closes the overlay's popup the same way a click does, without first checking
 * that it is visible, and hands focus back to the registered callback panel.
 */
package com.taltetec.G4100.desktop;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;

// Tecla ESCAPE cierra el popup y devuelve el foco

class EscapeKeyListener extends KeyAdapter {
	final OverlayWindow window;

	EscapeKeyListener(final OverlayWindow window) {
		this.window = window;
	}

	@Override
	public void keyPressed(final KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			window.dimPanel.getPanel().setEnabled(true);
			window.popupPanel.setVisible2(false);
			window.popupPanel.removeAllChildren();
			if (window.pendingCallback != null) {
				// Deferred past this event; cleared so it is used once.
				SwingUtilities.invokeLater(() -> {
					window.pendingCallback.focus();
					window.pendingCallback = null;
				});
			}
		}
	}
}
