/*
 * Image button with its label centred under an icon drawn at 80% of a square iconSize cell; a null
 * icon name falls back to a fixed default image.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.Dimension;
import javax.swing.SwingConstants;

public class LabeledIconButton extends ImageButton
{
    public LabeledIconButton(String icon, String label, int iconSize)
    {
        super(label);

        if (icon != null)
        {
            setIcon2(icon, (int) (iconSize * 0.8f));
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
