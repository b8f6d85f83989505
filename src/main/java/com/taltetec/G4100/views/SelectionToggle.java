/*
 * Toggles a clicked filter item's condition in and out of the controller's selected set. It then
 * rebuilds the controller so the view shows the new selection.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.filter.FilterItem;
import com.taltetec.G4100.support.callbacks.PointHandler;

import java.awt.Point;

class SelectionToggle extends PointHandler {
    final RecordFormController selector;

    SelectionToggle(RecordFormController selector) {
        this.selector=selector;
    }

    @Override
    public void handle(Object object, Point point) {
        // Any object that is not a FilterItem throws ClassCastException.
        FilterItem filterItem=(FilterItem)object;
        if (selector.selectedItems.contains(filterItem.condition))
            selector.selectedItems.remove(filterItem.condition);
        else
            selector.selectedItems.add(filterItem.condition);
        selector.rebuild();
    }
}
