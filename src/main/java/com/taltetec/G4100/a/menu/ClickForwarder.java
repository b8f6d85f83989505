/*
 * Forwards each point event to the filter the owner table currently holds as its active filter.
 * When no filter is active, the event is dropped with no other effect.
 */
package com.taltetec.G4100.a.menu;

import com.taltetec.G4100.support.callbacks.PointHandler;

import java.awt.Point;

//--------------------------------------------------------------------------------------------------
class ClickForwarder extends PointHandler {

    ClickForwarder(SortableTable owner) {
        this.owner = owner;
    }
    final SortableTable owner;

    //----------------------------------------------------------------------------------------------
    @Override
    public void handle(Object value, Point p) {
        if (owner.activeFilter!=null) {
            owner.activeFilter.handle(value, p);
        }
    }

}
