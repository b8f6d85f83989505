/*
 * A point handler that stores the received value as the owner's current calendar date and then
 * switches the owner to mode 4.
 */
package com.taltetec.G4100.a.menu;

import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.datetime.CalendarDate;

import java.awt.Point;

//--------------------------------------------------------------------------------------------------
class SelectedItemListener extends PointHandler {

    //----------------------------------------------------------------------------------------------
    SelectedItemListener(SortableTable owner) {
        this.owner = owner;
    }
    final SortableTable owner;

    //----------------------------------------------------------------------------------------------
    @Override
    public void handle(Object value, Point p) {
        // The value is cast to CalendarDate, so any other type fails here before the mode changes.
        owner.currentValue =(CalendarDate)value;
        owner.setMode(4, false);
    }

}
