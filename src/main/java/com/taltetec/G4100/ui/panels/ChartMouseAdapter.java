/*
 * Turns a left-button double click on the chart into a request sent to the owner's schedule. It
 * first hit-tests each cell with the same geometry that ChartPanel uses to draw them. If no cell
 * matches, it checks whether the click falls on the timeline and converts the click height into a
 * time of day. A cell hit sends its record id, and a timeline hit sends the negated minute value
 * rounded to a quarter hour; both are wrapped in a SectionTransferable.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.transfer.ImageTransferable;
import com.taltetec.G4100.core.sections.SectionTransferable;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JPanel;

class ChartMouseAdapter extends MouseAdapter
{
    final JPanel panel;
    final TimelinePanel owner;

    ChartMouseAdapter(final TimelinePanel owner, final JPanel panel)
    {
        super();
        this.owner = owner;
        this.panel = panel;
    }

    @Override
    public void mouseClicked(final MouseEvent e)
    {
        if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2)
        {
            // This is the width formula ChartPanel uses, and x below is shifted by the same
            // HEADER_HEIGHT + TOP_MARGIN that ChartPanel translates by, so hits line up with the
            // drawn cells.
            final int availableWidth = panel.getSize().width - TimelinePanel.TOP_MARGIN - (2 * TimelinePanel.HEADER_HEIGHT);

            for (final CellStyle2 entry : (Vector<CellStyle2>) owner.entries)
            {
                // For example, with availableWidth 600, GAP 10 and weight 3: w = (600 - 30) / 3 =
                // 190 and pw = 200, so a cell with margin 2 spans x 400 to 590. A weight of 0
                // would divide by zero.
                final int w = (availableWidth - (TimelinePanel.GAP * entry.weight)) / entry.weight;
                final int pw = w + TimelinePanel.GAP;
                final int x = e.getX() - (TimelinePanel.HEADER_HEIGHT + TimelinePanel.TOP_MARGIN);

                // Cells are tested in the order of owner.entries and the method returns on the
                // first hit, so where cells overlap the earlier entry takes the click.
                if (x >= entry.margin * pw &&
                        x <= (entry.margin * pw) + w &&
                        e.getY() >= entry.width &&
                        e.getY() <= entry.width + entry.height)
                {
                    // found match
                    final Vector v = new Vector();

                    v.add(entry.recordId);
                    final ImageTransferable it = new SectionTransferable(owner.context, v);
                    owner.schedule.submit(it, null);

                    return;
                }
            }

            // see if user clicked on timeline
            if (e.getX() >= TimelinePanel.HEADER_HEIGHT + TimelinePanel.TOP_MARGIN - TimelinePanel.GAP &&
                    e.getX() <= panel.getSize().width - TimelinePanel.HEADER_HEIGHT &&
                    e.getY() >= owner.currentY &&
                    e.getY() <= owner.currentY + (int) Math.round((owner.currentEnd - owner.currentStart) * TimelinePanel.PIXELS_PER_MINUTE))
            {
                // Pixels are turned back to whole minutes by truncation, then rounded to the
                // nearest 15. For example, with currentStart 480, PIXELS_PER_MINUTE 2 and a click
                // 47 pixels down: 23 minutes, 503 in all, round(33.53) = 34, giving 510.
                int t = (int) ((e.getY() - owner.currentY) / TimelinePanel.PIXELS_PER_MINUTE);
                t = (int) Math.round((t + owner.currentStart) / 15.0) * 15;

                final Vector v = new Vector();
                // The value is sent negated, so the example above sends -510.
                final LongValue it = new LongValue(-t);

                v.add(it);

                final ImageTransferable it2 = new SectionTransferable(owner.context, v);
                owner.schedule.submit(it2, null);
            }
        }
    }
}
