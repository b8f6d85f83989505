/*
 * ReportTile keeps a report value and a title and paints itself as a labeled icon button.
 */
package com.taltetec.G4100.core.tiles;

import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.panels.LabeledIconButton;

import java.awt.Image;
import java.awt.image.BufferedImage;

public class ReportTile extends ImageTile {
    public LongValue report;
    String title;

    public ReportTile(LongValue report, String title, String fileName) {
        this.report = report;
        this.fileName = fileName;
        this.title = title;
    }

    /**
     * Unless the inherited image is set, renders a LabeledIconButton with informes.png and the
     * title at ThemeManager.panelWidth into a new ARGB image sized to the button.
     */
    @Override
    public Image getImage2() {
        if (image != null) {
            return image;
        }
        LabeledIconButton p = new LabeledIconButton("informes.png", this.title,
            ThemeManager.panelWidth);

        Image image = new BufferedImage(p.getButton().getWidth(),
            p.getButton().getHeight(), BufferedImage.TYPE_INT_ARGB);

        p.getButton().paint(image.getGraphics());
        return image;
    }
}
