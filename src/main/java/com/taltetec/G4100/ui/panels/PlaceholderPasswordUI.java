/*
 * Paints the password field as a rounded rectangle in its background colour. When the field is
 * empty and a non-empty placeholder is set, it also draws the placeholder over the field in the
 * disabled-text colour. The placeholder, text and colours are read from the owning PasswordField
 * on each paint, so changes show on the next repaint.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.plaf.basic.BasicPasswordFieldUI;

class PlaceholderPasswordUI extends BasicPasswordFieldUI
{
    final PasswordField owner;
    final int arcRadius;
    final int textOffset;

    PlaceholderPasswordUI(final PasswordField owner, final int arcRadius, final int textOffset)
    {
        super();
        this.owner = owner;
        this.arcRadius = arcRadius;
        this.textOffset = textOffset;
    }

    @Override
    protected void paintBackground(final Graphics g)
    {
        final Graphics2D g2 = (Graphics2D) g;
        g2.setColor(owner.getTextField().getBackground());
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // The fill covers the whole component with corner arc arcRadius; the corners outside the
        // arc are left unpainted.
        g2.fillRoundRect(0, 0, owner.getTextField().getWidth(), owner.getTextField().getHeight(), arcRadius, arcRadius);
    }

    @Override
    protected void paintSafely(final Graphics g)
    {
        super.paintSafely(g);

        if (owner.placeholder != null && !owner.placeholder.isEmpty() && owner.getText().isEmpty())
        {
            final Graphics2D g2 = (Graphics2D) g;
            g2.setColor(owner.getTextField().getDisabledTextColor());
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            // y is the gap left above a band of font-size height centred in the field. For
            // example, height 48 and size 14 give y = 17 and a baseline at 48 - 17 - 1 = 30.
            final int y = (owner.getTextField().getHeight() - owner.getTextField().getFont().getSize()) / 2;

            g2.drawString(owner.placeholder, textOffset, owner.getTextField().getHeight() - y - 1);
        }
    }
}
