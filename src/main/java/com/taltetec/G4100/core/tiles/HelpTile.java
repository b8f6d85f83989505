/*
 * HelpTile is a 2 by 2 tile that paints itself as a menu button whose action shows the latest
 * news.
 */
package com.taltetec.G4100.core.tiles;

import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.menu.MenuItem;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.panels.ConfiguredIconButton;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;

public class HelpTile extends ImageTile {
    public HelpTile(String fileName) {
        // Row and column start at -1 rather than ImageTile's default 0.
        this.gridRow = -1;
        this.gridColumn = -1;
        this.rowSpan = 2;
        this.columnSpan = 2;
        this.fileName = fileName;
    }

    @Override
    public Image getImage2() {
        if (image != null) {
            return image;
        }
        // Unless the inherited image is set, the button's menu item gets code 2208, a title from
        // message key ultimasNoticias, ayuda.png in the name slot, and an action that calls
        // MenuActions.showLatestNews. It is then painted into a new ARGB image of the button's
        // size.
        ConfiguredIconButton p = new ConfiguredIconButton(
            new MenuItem(2208, Messages.get("ultimasNoticias"), null, "ayuda.png", null,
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
