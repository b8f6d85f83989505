/*
 * The frame ignores the close button itself, so this listener disposes it only when no guard was
 * given or the guard's permitirCerrar(true) returns true; otherwise the window stays open.
 */
package com.taltetec.G4100.desktop;

import com.taltetec.G4100.support.callbacks.CloseGuard;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

// Protección de cierre de ventana

class WindowCloseListener extends WindowAdapter {
	final OverlayWindow window;
	final CloseGuard closeGuard;

	WindowCloseListener(final OverlayWindow window, final CloseGuard closeGuard) {
		this.window = window;
		this.closeGuard = closeGuard;
	}

	@Override
	public void windowClosing(final WindowEvent e) {
		if (closeGuard == null || closeGuard.permitirCerrar(true)) window.dispose();
	}
}
