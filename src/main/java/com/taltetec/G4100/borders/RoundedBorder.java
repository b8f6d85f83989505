/*
 * Draws a one-colour outline, either square or rounded, and reserves the same inset on all four
 * sides: the margin plus the line thickness. A thickness of zero draws nothing but still keeps the
 * margin as empty space, so the border can also serve as plain padding. It reports itself as not
 * opaque, so whatever lies beneath shows through the inset.
 */
package com.taltetec.G4100.borders;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Stroke;

import javax.swing.border.AbstractBorder;

public class RoundedBorder extends AbstractBorder
{
    // a colored border of the given thickness, optionally with rounded corners;
    // the margin adds extra inset space inside the border
    int margin, thickness, arcRadius;

    /**
     * This field is public and is read on each paint, so a new colour shows on the next repaint.
     */
    public Color color;

    public RoundedBorder(final Color color, final int margin)
    {
        this(color, margin, 1);
    }

    public RoundedBorder(final Color color, final int margin, final int thickness)
    {
        this(color, margin, thickness, 0);
    }

    public RoundedBorder(final Color color, final int margin, final int thickness, final int arcRadius)
    {
        this.color = color;
        this.margin = margin;
        this.thickness = thickness;
        this.arcRadius = arcRadius;
    }

    @Override
    public void paintBorder(final Component c, final Graphics g, final int x, final int y, final int w, final int h)
    {
        if (thickness > 0)
        {
            final Graphics2D g2 = (Graphics2D) g;

            // The colour and stroke are saved before drawing so that the component and any borders
            // painted after this one keep their own settings.
            final Color oldColor = g2.getColor();
            final Stroke oldStroke = g2.getStroke();

            g2.setColor(color);
            g2.setStroke(new BasicStroke(thickness));
            if (arcRadius > 0)
            {
                // A stroke is centred on its path, so the shape is moved in by half the thickness
                // and shrunk by the whole thickness to keep the line inside the area. For example,
                // thickness 4 on a 100x40 area draws a 96x36 shape at offset 2.
                g2.drawRoundRect(x + (thickness / 2), y + (thickness / 2), w - thickness, h - thickness, arcRadius, arcRadius);

            }
            else
            {
                g2.drawRect(x + (thickness / 2), y + (thickness / 2), w - thickness, h - thickness);
            }
            // The colour and the stroke are both restored.
            g2.setColor(oldColor);
            g2.setStroke(oldStroke);
        }
    }

    @Override
    public Insets getBorderInsets(final Component c)
    {
        // A fresh Insets is filled by the two-argument form, so both forms give the same numbers:
        // margin 15 with thickness 0 gives 15 on every side.
        return getBorderInsets(c, new Insets(margin + thickness, margin + thickness, margin + thickness, margin + thickness));
    }

    @Override
    public Insets getBorderInsets(final Component c, final Insets i)
    {
        i.bottom = (margin + thickness);
        i.right = (margin + thickness);
        i.top = (margin + thickness);
        i.left = (margin + thickness);

        return i;
    }

    @Override
    public boolean isBorderOpaque()
    {
        // The border is not opaque because the margin, and the corners outside a rounded outline,
        // are left unpainted.
        return false;
    }
}
