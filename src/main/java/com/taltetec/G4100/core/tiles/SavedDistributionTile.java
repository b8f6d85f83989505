/*
 * SavedDistributionTile is a 2 by 2 tile for a saved distribution, kept as a LongValue with a
 * title, that paints itself as a configured menu button.
 */
package com.taltetec.G4100.core.tiles;

import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.menu.MenuItem;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.panels.ConfiguredIconButton;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;

public class SavedDistributionTile extends ImageTile {
    public LongValue menuItem;
    String title;

    public SavedDistributionTile(LongValue menuItem, String title,
        String fileName) {
        // Row and column start at -1, as in HelpTile and MenuItemTile, and the tile covers two
        // rows and two columns.
        this.gridRow = -1;
        this.gridColumn = -1;
        this.rowSpan = 2;
        this.columnSpan = 2;

        this.menuItem = menuItem;
        this.fileName = fileName;
        this.title = title;
    }

    @Override
    public Image getImage2() {
        if (image != null) {
            return image;
        }
        // The button comes from a new menu item with code 2208, a title from message key
        // distribucionGuardada and informes.png in the name slot. Its action calls
        // MenuActions.showLatestNews, and the picture depends on neither menuItem nor title.
        ConfiguredIconButton p = new ConfiguredIconButton(
            new MenuItem(2208, Messages.get("distribucionGuardada"), null, "informes.png", null,
            (ActionEvent e) -> {
            MenuActions.showLatestNews();
        }, null), ThemeManager.panelWidth);

        Image image = new BufferedImage(p.getButton().getWidth(),
                                        p.getButton().getHeight(),
                                        BufferedImage.TYPE_INT_ARGB);
        p.getButton().paint(image.getGraphics());
        return image;
    }
}
