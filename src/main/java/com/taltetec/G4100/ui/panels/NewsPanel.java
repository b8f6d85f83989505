/*
 * Bordered panel whose header button, labelled from a message key, calls
 * MenuActions.showLatestNews when pressed, with the caller's content filling the area below it.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.BorderLayout;

import javax.swing.border.LineBorder;

public class NewsPanel extends WatermarkedPanel
{
    /**
     * Created by the field initializer, so it already exists when the constructor attaches the
     * listener and adds it to the layout.
     */
    ImageButton headerButton = new ImageButton(Messages.get("ultimasNoticias"));

    public NewsPanel(ComponentPanel content)
    {
        headerButton.addActionListener3(e -> MenuActions.showLatestNews());
        setLayout2(new BorderLayout());
        addChild(headerButton, BorderLayout.NORTH);
        addChild(content, BorderLayout.CENTER);
        setBorder2(new LineBorder(ThemeManager.borderColor, 1));
    }

    public ImageButton getHeaderButton()
    {
        return headerButton;
    }
}
