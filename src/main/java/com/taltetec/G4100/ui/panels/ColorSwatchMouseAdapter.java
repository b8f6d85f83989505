/*
 * Sends every click on the swatch, from any button and with any click count, to pickColor, which
 * ignores clicks while the swatch is disabled.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ColorSwatchMouseAdapter extends MouseAdapter
{
    final ColorChooserField owner;

    ColorSwatchMouseAdapter(final ColorChooserField owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void mouseClicked(final MouseEvent e)
    {
        owner.pickColor();
    }
}
