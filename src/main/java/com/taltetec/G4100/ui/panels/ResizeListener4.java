package com.taltetec.G4100.ui.panels;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JComponent;

/**
 * Keeps the shortcut desktop the size of the container it fills.
 */
class ResizeListener4 extends ComponentAdapter {
	final ShortcutPanel2 panel;
	final JComponent host;

	ResizeListener4(ShortcutPanel2 panel, JComponent host) {
		this.panel = panel;
		this.host = host;
	}

	@Override
	public void componentResized(ComponentEvent e) {
		panel.setSize2(host.getSize());
	}
}
