/*
 * When the content pane is resized, the desktop frame's main and glass panels are stretched to its
 * bounds and the desktop pane's UI is refreshed so the layers stay aligned.
 */
package com.taltetec.G4100.desktop;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

// se ha cambiado el tamaño de la pantalla

class ContentResizeListener extends ComponentAdapter {
	final MainDesktopFrame layers;

	ContentResizeListener(final MainDesktopFrame layers) {
		this.layers = layers;
	}

	@Override
	public void componentResized(final ComponentEvent e) {
		layers.mainPanel.getPanel().setBounds(layers.contentPane.getPanel().getBounds());
		layers.glassPane.getPanel().setBounds(layers.contentPane.getPanel().getBounds());
		layers.desktopPane.updateUI();
	}
}
