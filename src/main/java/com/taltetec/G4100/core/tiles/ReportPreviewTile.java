/*
 * ReportPreviewTile keeps a report value and a title and paints itself as an alternate labeled
 * icon button.
 */
package com.taltetec.G4100.core.tiles;

import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.panels.LabeledIconButtonAlt;

import java.awt.Image;
import java.awt.image.BufferedImage;

public class ReportPreviewTile extends ImageTile {
    public LongValue report;
    String title;

    public ReportPreviewTile(LongValue report, String title,
        String fileName) {
        this.report = report;
        this.fileName = fileName;
        this.title = title;
    }

    /**
     * Unless the inherited image is set, draws a LabeledIconButtonAlt with the fixed informes.png
     * icon and the title into a new ARGB image as large as the button. The report value plays no
     * part in the picture.
     */
    @Override
    public Image getImage2() {
        if (image != null) {
            return image;
        }
        LabeledIconButtonAlt p = new LabeledIconButtonAlt("informes.png", this.title,
            ThemeManager.panelWidth);

        Image image = new BufferedImage(p.getButton().getWidth(),
                                        p.getButton().getHeight(),
                                        BufferedImage.TYPE_INT_ARGB);

        p.getButton().paint(image.getGraphics());
        return image;
    }
}
