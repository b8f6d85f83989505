/*
 * Bordered panel with a clickable header button on top and caller-supplied content filling the
 * centre; the given listener runs whenever the header is pressed.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.theme.ThemeManager;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.border.LineBorder;

public class HeaderedPanel extends WatermarkedPanel
{
    ImageButton headerButton;

    public HeaderedPanel(String title, ActionListener action,
            ComponentPanel content)
    {
        headerButton = new ImageButton(title);
        headerButton.addActionListener3(action);
        setLayout2(new BorderLayout());
        addChild(headerButton, BorderLayout.NORTH);
        addChild(content, BorderLayout.CENTER);
        // A one-pixel border in the theme's border colour frames the header and the content
        // together as a single block.
        setBorder2(new LineBorder(ThemeManager.borderColor, 1));
    }

    public ImageButton getHeaderButton()
    {
        return headerButton;
    }
}
