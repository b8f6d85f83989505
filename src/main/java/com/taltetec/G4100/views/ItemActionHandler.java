/*
 * Opens the ContextMenu record for a LongValue payload; any other payload type throws
 * ClassCastException.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.datetime.LongValue;

class ItemActionHandler extends PointHandler {

    final ContextMenu owner;

    ItemActionHandler(ContextMenu owner) { this.owner = owner; }

    @Override
    public void handle(Object t, java.awt.Point p) {
        owner.openRecord((LongValue) t);
    }
}
