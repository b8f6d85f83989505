/*
 * Builds an image button from a menu item: the item's title becomes the label, centred under an
 * icon picked by the item's name, or under a fixed default image when the name is null.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.menu.MenuItem;

import java.awt.Dimension;
import javax.swing.SwingConstants;

public class ConfiguredIconButton extends ImageButton
{
    public ConfiguredIconButton(MenuItem item, int iconSize)
    {
        super(item.title);

        if (item.name != null)
        {
            // The icon gets 80% of the square cell, truncated to an int, so an iconSize of 40
            // gives a 32-pixel icon.
            setIcon2(item.name, (int) (iconSize * 0.8f));
        }
        else
        {
            setIcon2("comodin.png", (int) (iconSize * 0.8f));
        }

        getButton().setVerticalTextPosition(SwingConstants.BOTTOM);
        getButton().setHorizontalTextPosition(SwingConstants.CENTER);
        setSize2(new Dimension(iconSize, iconSize));
    }
}
