/*
 * Forwards every point event it receives to the owning ReceivablesPage as a refresh, ignoring both
 * the target and the coordinates.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.support.callbacks.PointHandler;

import java.awt.Point;

class ClickListener extends PointHandler {
    final ReceivablesPage page;

    ClickListener(ReceivablesPage page) {
        this.page = page;
    }

    @Override
    public void handle(Object target, Point point) {
        page.refresh();
    }

}
