/*
 * Text field UI that applies the rounded style. paintBackground fills a rounded rectangle in the
 * field's background color. paintSafely lets the basic UI paint the text and caret, then draws the
 * panel's placeholder in gray whenever the text is empty. TextFieldPanel.styleField installs it
 * with a radius of 10 and a margin of 12.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.plaf.basic.BasicTextFieldUI;

class PlaceholderTextFieldUI extends BasicTextFieldUI {
    final TextFieldPanel panel;
    final int radio;
    final int marg;

    PlaceholderTextFieldUI(TextFieldPanel textFieldPanel, int radio, int marg) {
        this.panel = textFieldPanel;
        this.radio = radio;
        this.marg = marg;

        super();
    }

    @Override
    protected void paintBackground(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setColor(panel.textField().getBackground());
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // radio is both the arc width and the arc height, so 10 rounds each corner over 10 pixels.
        g2.fillRoundRect(0, 0, panel.textField().getWidth(), panel.textField().getHeight(), radio, radio);
    }

    @Override
    protected void paintSafely(Graphics g) {
        // The basic painting runs first, so the placeholder lands on top of the background and not
        // under it.
        super.paintSafely(g);

        // Draws the placeholder while the field is empty
        if (panel.placeholder != null && !panel.placeholder.isEmpty() && panel.getText5().isEmpty()) {
            Graphics2D g2 = (Graphics2D) g;
            g2.setColor(Color.gray);
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // textY is half the height left over after the font size. For a height of 48 and font
            // size 14, textY is 17 and the baseline sits at 48-17-1 = 30.
            int textY = (panel.textField().getHeight() - panel.textField().getFont().getSize()) / 2;
            // Starting at x = marg lines the placeholder up with the empty border inset that
            // styleField sets.
            g2.drawString(panel.placeholder, marg, panel.textField().getHeight() - textY - 1);
        }
    }
}
