/*
 * Drop-target listener that accepts a drag or drop only when the data offers one of the configured
 * flavors, then passes the transferred object and the drop location to a PointHandler. The order
 * of the flavors array sets priority, and an empty array rejects every drag.
 */
package com.taltetec.G4100.dnd;

import com.taltetec.G4100.support.callbacks.PointHandler;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.IOException;

class DropListener implements DropTargetListener {

    final DataFlavor[] flavors;
    final PointHandler handler;

    DropListener(DataFlavor[] flavors, PointHandler handler) {
        this.flavors = flavors;
        this.handler = handler;
    }

    @Override
    public void dragEnter(DropTargetDragEvent dtde) {
        DataFlavor flavor = null;
        // flavors must not be null; the first supported entry wins, just as in drop.
        for (DataFlavor f : flavors) {
            if (dtde.isDataFlavorSupported(f)) {
                flavor = f;
                break;
            }
        }
        if (flavor == null) {
            dtde.rejectDrag();
        } else {
            dtde.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
        }
    }

    @Override
    public void dragOver(DropTargetDragEvent dtde) {
    }

    @Override
    public void dropActionChanged(DropTargetDragEvent dtde) {
    }

    @Override
    public void dragExit(DropTargetEvent dte) {
    }

    @Override
    public void drop(DropTargetDropEvent dtde) {
        try {
            Transferable tr = dtde.getTransferable();
            // The drop reads the first flavor in the flavors array that the transferable supports.
            DataFlavor flavor = null;
            for (DataFlavor f : flavors) {
                if (dtde.isDataFlavorSupported(f)) {
                    flavor = f;
                    break;
                }
            }
            if (flavor != null) {
                // The drop is accepted with whatever action the user chose, so both copy and move
                // get through.
                dtde.acceptDrop(dtde.getDropAction());
                Object obj = tr.getTransferData(flavor);
                dtde.dropComplete(true);
                // getLocation gives the drop point in the target component's coordinates.
                handler.handle(obj, dtde.getLocation());
            } else {
                dtde.rejectDrop();
            }
        } catch (IOException | UnsupportedFlavorException ex) {
        }
    }
}
