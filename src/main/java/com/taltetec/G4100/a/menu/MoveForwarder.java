/*
 * Passes each point event on to the owner table's active filter when one is set. When none is set,
 * the event is ignored and nothing else changes.
 */
package com.taltetec.G4100.a.menu;

import com.taltetec.G4100.support.callbacks.PointHandler;

import java.awt.Point;

//--------------------------------------------------------------------------------------------------
class MoveForwarder extends PointHandler {

    MoveForwarder(SortableTable owner) {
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
