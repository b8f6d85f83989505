/*
 * Keeps an ImagePanel's icon fitted to its label by rescaling after each resize of the label.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ResizeListener2 extends ComponentAdapter {
    final ImagePanel imagePanel;

    ResizeListener2(ImagePanel panel) {
        imagePanel = panel;
    }

    @Override
    public void componentResized(ComponentEvent event) {
        imagePanel.rescaleImage();
    }
}
