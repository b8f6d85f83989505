package com.taltetec.G4100.ui.panels;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JButton;

/**
 * The JButton of an ImageButton built with a special icon: paints the button, then the owner's
 * icon at imgSize, centred on the left edge, with the rollover icon while the mouse is over it.
 */
class ImageButtonPainter extends JButton {
    final ImageButton owner;
    final int imgSize;

    ImageButtonPainter(ImageButton owner, int imgSize) {
        this.owner = owner;
        this.imgSize = imgSize;
    }

    @Override public void paintComponent(Graphics g) {
        super.paintComponent(g);
        Image image = getModel().isRollover() && owner.rolloverIcon != null ? owner.rolloverIcon : owner.icon;
        if (image != null)
            g.drawImage(image, imgSize / 4, (getHeight() - imgSize) / 2, imgSize, imgSize, this);
    }
}
