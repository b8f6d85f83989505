/*
 * Square image button: the label sits centred below an icon scaled to 80% of iconSize, and a fixed
 * default image is used when no icon name is given.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.Dimension;
import javax.swing.SwingConstants;

public class LabeledIconButtonAlt extends ImageButton
{
    public LabeledIconButtonAlt(String icon, String label, int iconSize)
    {
        super(label);

        if (icon != null)
        {
            // Truncating the scaled size means an iconSize of 50 gives a 40-pixel icon.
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
