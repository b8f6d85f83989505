/*
 * DataTile is a tile for a table section and a report that paints itself as a labeled icon button.
 */
package com.taltetec.G4100.core.tiles;

import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.panels.LabeledIconButtonSecond;

import java.awt.Image;
import java.awt.image.BufferedImage;

public class DataTile extends ImageTile {
    public Section source;
    public LongValue report;
    String title;

    public DataTile(Section source, LongValue report,
        String title,
        String fileName) {
        this.source = source;
        this.report = report;
        this.fileName = fileName;
        this.title = title;
    }

    /**
     * Returns the inherited image when it is set. Otherwise it draws a button with the icon from
     * source.getImageName and title as its label, at ThemeManager.panelWidth, into a new ARGB
     * image of the button's size. source must be non-null here.
     */
    @Override
    public Image getImage2() {
        if (image != null) {
            return image;
        }
        LabeledIconButtonSecond p = new LabeledIconButtonSecond(source.getImageName(), this.title, ThemeManager.panelWidth);

        Image image = new BufferedImage(p.getButton().getWidth(),
                                        p.getButton().getHeight(),
                                        BufferedImage.TYPE_INT_ARGB);

        p.getButton().paint(image.getGraphics());
        return image;
    }
}
