/*
 * A titled border that copies the theme's body font and border colour when it is built.
 */
package com.taltetec.G4100.borders;

import com.taltetec.G4100.theme.ThemeManager;

import javax.swing.border.TitledBorder;

public class StyledTitledBorder extends TitledBorder
{
    public StyledTitledBorder(final String title)
    {
        super(title);
        setTitleFont(ThemeManager.bodyFont);
        setTitleColor(ThemeManager.borderColor);
    }
}
