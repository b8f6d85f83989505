/*
 * Opens the ContextMenu record only when the payload is a LongValue; any other payload is ignored
 * without error.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.datetime.LongValue;

class ItemClickHandler extends PointHandler {

    final ContextMenu owner;

    ItemClickHandler(ContextMenu owner) { this.owner = owner; }

    @Override
    public void handle(Object t, java.awt.Point p) {
        if (t instanceof LongValue) owner.openRecord((LongValue)t);
    }
}
