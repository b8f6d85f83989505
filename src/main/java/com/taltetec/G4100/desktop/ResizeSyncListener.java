/*
 * On each resize of the main panel, the dim and popup layers are set to its bounds and updateUI is
 * called on the base component, keeping both layers the size of the window content.
 */
package com.taltetec.G4100.desktop;

import com.taltetec.G4100.ui.panels.ComponentPanel;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

// Sincroniza el redimensionado de main y overlay

class ResizeSyncListener extends ComponentAdapter {
	final OverlayWindow window;
	final ComponentPanel panel;

	ResizeSyncListener(final OverlayWindow window, final ComponentPanel panel) {
		this.window = window;
		this.panel = panel;
	}

	@Override
	public void componentResized(final ComponentEvent e) {
		window.dimPanel.getPanel().setBounds(window.mainPanel.getPanel().getBounds());
		window.popupPanel.getPanel().setBounds(window.mainPanel.getPanel().getBounds());
		panel.getComponent2().updateUI();
	}
}
