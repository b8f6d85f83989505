/*
 * Builds a labelled square button whose icon takes 80% of iconSize, with the text centred beneath
 * it; a null icon name selects a fixed default image.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.Dimension;
import javax.swing.SwingConstants;

public class LabeledIconButtonSecond extends ImageButton
{
    public LabeledIconButtonSecond(String icon, String label, int iconSize)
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
