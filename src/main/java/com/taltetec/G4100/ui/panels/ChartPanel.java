/*
 * Paints a day timeline. It draws a vertical axis with a tick and a label every 30 minutes from
 * owner.currentStart to currentEnd. Each of the owner's entries becomes a rounded cell whose title
 * is rendered as HTML into an image. When the owner shows today's date, a red line marks the
 * current minute. Minutes map to pixels through PIXELS_PER_MINUTE, measured down from
 * owner.currentY. The cell formulas must stay in step with ChartMouseAdapter, which hit-tests
 * clicks the same way.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.TimeOfDay;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.JPanel;

class ChartPanel extends JPanel
{
    final TimelinePanel owner;

    ChartPanel(final TimelinePanel owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    protected void paintComponent(final Graphics g)
    {
        // A new HtmlPane is built on every paint and reused for each cell. Its editor is resized
        // for each cell before it paints into that cell's image.
        final HtmlPane html = new HtmlPane("", true);  // html renderer used to create the cell images

        final Graphics2D g2 = (Graphics2D) g;

        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        g2.setColor(ThemeManager.backgroundColor);
        g2.fillRect(0, 0, getWidth(), getHeight());

        // vertical time axis
        g2.setColor(new Color((ThemeManager.borderColor.getRed()), (ThemeManager.borderColor.getGreen()), (ThemeManager.borderColor.getBlue()), 160));
        // The axis colour is the theme's border colour with alpha 160, so it stays partly
        // transparent over the background.
        g2.drawLine(TimelinePanel.HEADER_HEIGHT + TimelinePanel.TOP_MARGIN - TimelinePanel.GAP, owner.currentY, TimelinePanel.HEADER_HEIGHT + TimelinePanel.TOP_MARGIN - TimelinePanel.GAP,
                owner.currentY + (int) Math.round((owner.currentEnd - owner.currentStart) * TimelinePanel.PIXELS_PER_MINUTE));

        // draw time ticks
        for (int x = owner.currentStart; x <= owner.currentEnd; x += 30)
        {
            // For example, with currentStart 480 and PIXELS_PER_MINUTE 1.5, the 540 tick sits
            // round(60 * 1.5) = 90 pixels below currentY.
            final int itemY = (int) Math.round((x - owner.currentStart) * TimelinePanel.PIXELS_PER_MINUTE);

            // The tick starts half a GAP left of the axis so it crosses it, and it runs to the
            // panel width less HEADER_HEIGHT.
            g2.drawLine(TimelinePanel.HEADER_HEIGHT + TimelinePanel.TOP_MARGIN - TimelinePanel.GAP - (TimelinePanel.GAP / 2), owner.currentY + itemY, getSize().width - TimelinePanel.HEADER_HEIGHT, owner.currentY + itemY);

            // Adding half the font ascent lowers the baseline so the label sits roughly centred on
            // its tick.
            g2.drawString(new TimeOfDay(x).asText(), TimelinePanel.HEADER_HEIGHT, owner.currentY + itemY + (g2.getFontMetrics(g2.getFont())).getAscent() / 2);
        }

        // draw cells
        g2.translate(TimelinePanel.HEADER_HEIGHT + TimelinePanel.TOP_MARGIN, 0);

        // After the translate above, x = 0 is HEADER_HEIGHT + TOP_MARGIN in panel terms, which is
        // the same offset ChartMouseAdapter subtracts from a click.
        final int availableWidth = getSize().width - TimelinePanel.TOP_MARGIN - (2 * TimelinePanel.HEADER_HEIGHT);

        for (final CellStyle2 entry : (Vector<CellStyle2>) owner.entries)
        {
            // availableWidth is split into entry.weight columns, each one GAP apart, so weight
            // must not be 0. entry.margin * pw gives the cell's left edge and entry.width its top.
            final int w = (availableWidth - (TimelinePanel.GAP * entry.weight)) / entry.weight;
            final int pw = w + TimelinePanel.GAP;

            // draw text using html renderer
            html.setHtml("<div style='color:" + ThemeManager.toHex(entry.fillColor) + ";'>" + entry.title + "</div>");

            // TYPE_INT_RGB has no alpha, so the whole image is painted by the editor. Its
            // background is set to the cell's borderColor so the image blends with the cell fill.
            final BufferedImage image = new BufferedImage(w - (TimelinePanel.GAP / 2), entry.height, BufferedImage.TYPE_INT_RGB);
            final Graphics2D image2 = image.createGraphics();

            html.getEditor().setBackground(entry.borderColor);
            html.getEditor().setForeground(entry.fillColor);
            html.getEditor().setSize(new Dimension(w - (TimelinePanel.GAP / 2), entry.height));
            html.getEditor().paint(image2);

            g2.setColor(entry.borderColor);
            g2.fillRoundRect(entry.margin * pw, entry.width, w, entry.height, 8, 8);
            // The destination runs from GAP/4 inside the cell's left edge to GAP/4 inside its
            // right edge, and the source is the whole image.
            g2.drawImage(image, (entry.margin * pw) + (TimelinePanel.GAP / 4), entry.width, (entry.margin * pw) + w - (TimelinePanel.GAP / 4), entry.width + entry.height, 0, 0, w - (TimelinePanel.GAP / 2), entry.height,
                    entry.borderColor, null);
            g2.setStroke(new BasicStroke(1));
            g2.setColor(entry.fillColor);
            // The outline is drawn after the image so that the image cannot cover it.
            g2.drawRoundRect(entry.margin * pw, entry.width, w, entry.height, 8, 8);

            // A 20x20 pie slice from 45 to 135 degrees has its point at the circle's centre, 5
            // pixels above the cell bottom, so it reads as a downward arrow centred at w/2 + 10.
            if (entry.alignment > 0 && entry.padding == -1)  // down arrow
                g2.fillArc((entry.margin * pw) + (w / 2), entry.width + entry.height - 15, 20, 20, 45, 90);
        }

        // This undoes the translate so the current-time line below is drawn in panel coordinates,
        // the same as the axis.
        g2.translate(-TimelinePanel.HEADER_HEIGHT - TimelinePanel.TOP_MARGIN, 0);

        // draw line for current time if viewing current day
        if (owner.currentTime.equals(new CalendarDate(true)))
        {
            // The current minute of the day is compared with the shown span, so the line only
            // appears while it falls between currentStart and currentEnd.
            final int now = new TimeOfDay(true).getMinutesOfDay();

            if (now >= owner.currentStart && now <= owner.currentEnd)
            {
                final int itemY = (int) Math.round((now - owner.currentStart) * TimelinePanel.PIXELS_PER_MINUTE);

                g2.setStroke(new BasicStroke(2));
                g2.setColor(ThemeManager.darkRed);
                g2.drawLine(TimelinePanel.HEADER_HEIGHT + TimelinePanel.TOP_MARGIN - TimelinePanel.GAP, owner.currentY + itemY, getSize().width - TimelinePanel.HEADER_HEIGHT, owner.currentY + itemY);

                // A 10-pixel dot centred on the axis marks where the line meets it.
                g2.fillOval(TimelinePanel.HEADER_HEIGHT + TimelinePanel.TOP_MARGIN - TimelinePanel.GAP - 5, owner.currentY + itemY - 5, 10, 10);
            }
        }
    }

    @Override
    public Dimension getPreferredSize()
    {
        // Width 1 asks for no width of its own. The height is ROW_HEIGHT plus currentY plus the
        // span; for example, 480 to 1080 at 1.5 pixels per minute adds 900.
        return new Dimension(1, TimelinePanel.ROW_HEIGHT + owner.currentY + (int) Math.round((owner.currentEnd - owner.currentStart) * TimelinePanel.PIXELS_PER_MINUTE));
    }
}
