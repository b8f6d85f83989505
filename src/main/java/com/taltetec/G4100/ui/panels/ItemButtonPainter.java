/*
 * Paints an ItemButton: its image resized to the area above a bottom strip of toolbar height, the
 * text centred in that strip, a translucent overlay while pressed and a thin frame. The resized
 * image is cached in the owner and rebuilt only when the area changes or setItem clears it.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JButton;

import com.taltetec.G4100.resize.ImageResizer;
import com.taltetec.G4100.theme.ThemeManager;

class ItemButtonPainter extends JButton {
    final ItemButton owner;
    ItemButtonPainter(ItemButton owner, String text) {
        super(text);
        this.owner = owner;
    }
    @Override public void paintComponent(Graphics g) {
        g.setColor(ThemeManager.buttonColors.background);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setFont(ThemeManager.bodyFont);
        if (owner.item != null) {
            int width = getWidth();
            int height = getHeight() - ThemeManager.toolbarHeight;
            // E.g. a 200×150 button with toolbar height 30 resizes the image to 200×120, and the
            // copy is reused while that size holds.
            if (owner.cachedImage == null
                || owner.cachedWidth != width
                || owner.cachedHeight != height) {
                if (width > 0 && height > 0) {
                    owner.cachedImage = ImageResizer.resizeImage(owner.item, width, height, -1, false);
                    owner.cachedWidth = width;
                    owner.cachedHeight = height;
                } else {
                    owner.cachedImage = null;
                }
            }
            if (owner.cachedImage != null) {
                g.drawImage(owner.cachedImage.image.getImage(), 0, 0, this);
            }
        }
        if (getText() != null) {
            Rectangle rect = g.getFontMetrics(g.getFont()).getStringBounds(getText(), g).getBounds();
            g.setColor(ThemeManager.buttonColors.foreground);
            // The baseline sits a third of the strip above the bottom edge, e.g. 150 − 10 = 140.
            g.drawString(getText(), (getWidth() - rect.width) / 2, getHeight() - ThemeManager.toolbarHeight / 3);
        }
        if (getModel().isPressed()) {
            g.setColor(new Color(255, 255, 255, 100));
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        g.setColor(ThemeManager.buttonColors.disabledText);
        g.drawRect(1, 1, getWidth() - 3, getHeight() - 3);
    }
}
