/*
 * Replaces a JButton's default painting with an antialiased rounded rectangle in the button's
 * background colour and its text centred in the foreground colour; the superclass painting is not
 * called.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JButton;

class RoundButtonPainter extends JButton {
    final int radius;
    final RoundButton owner;
    RoundButtonPainter(RoundButton owner, String text, int radius) {
        super(text);
        this.owner = owner;
        this.radius = radius;
    }
    @Override protected void paintComponent(Graphics graphics) {
        Graphics2D g = (Graphics2D) graphics;
        g.setColor(owner.getButton().getBackground());
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // The corner arcs use the radius that RoundButton passes for both width and height.
        g.fillRoundRect(0, 0, owner.getButton().getWidth(), owner.getButton().getHeight(), radius, radius);
        g.setColor(owner.getButton().getForeground());
        // Centring: with height 40 and a 16-point font, offset is 12 and the baseline 27; with
        // width 120 and text 60 wide, x is 30.
        int offset = (owner.getButton().getHeight() - owner.getButton().getFont().getSize()) / 2;
        int x = (owner.getButton().getWidth() - owner.getButton().getFontMetrics(owner.getButton().getFont()).stringWidth(owner.getButton().getText())) / 2;
        g.drawString(owner.getButton().getText(), x, owner.getButton().getHeight() - offset - 1);
    }
}
