package com.taltetec.G4100.views;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Opens the item of the given row when the user double clicks.
 */
class RowDoubleClickOpener extends MouseAdapter
{
    final ArticuloPanel owner;
    /**
     * The row is fixed when the listener is made, not read from the click.
     */
    final int row;

    RowDoubleClickOpener(ArticuloPanel owner, int row)
    {
        this.owner = owner;
        this.row = row;
    }

    @Override
    public void mouseClicked(MouseEvent me)
    {
        // Counts above one include triple clicks, so each further click opens the item again.
        if (me.getClickCount() > 1) {
            owner.panel.setSelectedTab(row);
        }
    }
}
