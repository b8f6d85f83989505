/*
 * A PointHandler that ignores both its arguments and refreshes the balance panel of the
 * UnpostedEntriesMenuListener it was built with.
 */
package com.taltetec.G4100.a.treasury;

import com.taltetec.G4100.support.callbacks.PointHandler;

import java.awt.Point;

class PostRefreshCallback extends PointHandler {
    final UnpostedEntriesMenuListener parent;

    PostRefreshCallback(UnpostedEntriesMenuListener parent) {
        this.parent = parent;
    }

    @Override
    public void handle(Object o, Point p) {
        parent.balancePanel.refresh();
    }
}
