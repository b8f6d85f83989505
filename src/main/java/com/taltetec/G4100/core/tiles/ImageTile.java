/*
 * ImageTile is a transferable tile with a grid position and span, defaulting to cell 0,0 and one
 * row by one column. It offers only MenuItemFlavor and hands itself out as the transfer data.
 */
package com.taltetec.G4100.core.tiles;

import com.taltetec.G4100.transfer.ImageTransferable;
import com.taltetec.G4100.transfer.MenuItemFlavor;

import java.awt.datatransfer.DataFlavor;

public class ImageTile extends ImageTransferable {
    public int gridRow = 0;
    public int gridColumn = 0;
    public int rowSpan = 1;
    public int columnSpan = 1;
    public String fileName;

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] {
            (MenuItemFlavor.getInstance())};
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return flavor instanceof MenuItemFlavor;
    }

    /**
     * Ignores the flavor and returns this tile, so getTransferData gives the tile for any flavor
     * asked.
     */
    public ImageTile resolveFlavor(DataFlavor flavor) {
        return this;
    }

    @Override
    public Object getTransferData(DataFlavor flavor) {
        return resolveFlavor(flavor);
    }
}
