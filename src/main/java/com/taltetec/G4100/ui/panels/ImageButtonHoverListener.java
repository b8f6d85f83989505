/*
 * Shows an ImageButton in its style's highlight and selection colours while the pointer is over it
 * and restores the normal colours on exit; the style is read at each event.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ImageButtonHoverListener extends MouseAdapter {
    final ImageButton button;

    ImageButtonHoverListener(ImageButton button) { this.button = button; }

    @Override public void mouseEntered(MouseEvent e) {
        button.getButton().setBackground(button.style.highlight);
        button.getButton().setForeground(button.style.selection);
    }
    @Override public void mouseExited(MouseEvent e) {
        button.getButton().setBackground(button.style.background);
        button.getButton().setForeground(button.style.foreground);
    }
}
