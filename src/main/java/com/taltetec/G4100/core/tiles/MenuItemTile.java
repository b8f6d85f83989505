/*
 * MenuItemTile wraps a menu item and paints it as a configured icon button. Its grid row and
 * column start at -1.
 */
package com.taltetec.G4100.core.tiles;

import com.taltetec.G4100.menu.MenuItem;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.panels.ConfiguredIconButton;

import java.awt.Image;
import java.awt.image.BufferedImage;

public class MenuItemTile extends ImageTile {
    public MenuItem m;

    public MenuItemTile(MenuItem m, String fileName) {
        this.gridRow = -1;
        this.gridColumn = -1;
        this.m = m;
        this.fileName = fileName;
    }

    /**
     * Unless the inherited image is set, paints the button for m at ThemeManager.panelWidth into a
     * new ARGB image of the button's size.
     */
    @Override
    public Image getImage2() {
        if (image != null) {
            return image;
        }
        ConfiguredIconButton p = new ConfiguredIconButton(m, ThemeManager.panelWidth);

        Image image = new BufferedImage(p.getButton().getWidth(),
            p.getButton().getHeight(), BufferedImage.TYPE_INT_ARGB);

        p.getButton().paint(image.getGraphics());
        return image;
    }
}
