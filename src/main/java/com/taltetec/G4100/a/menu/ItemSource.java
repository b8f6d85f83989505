/*
 * A selection that returns the fixed item list given at construction and always reports itself
 * ready, so the items can be read at once.
 */
package com.taltetec.G4100.a.menu;

import com.taltetec.G4100.support.callbacks.Selection;

import java.util.Vector;

//--------------------------------------------------------------------------------------------------
class ItemSource extends Selection {

    //----------------------------------------------------------------------------------------------
    ItemSource(SortableTable owner, Vector items) {
        this.owner = owner;
        this.items =items;
    }
    final SortableTable owner;
    final Vector items;

    //----------------------------------------------------------------------------------------------
    @Override
    public Vector getItems() {
        // The stored vector itself is returned, so changes a caller makes to it are seen by later
        // calls and by the owner.
        return items;
    }
    
    //----------------------------------------------------------------------------------------------
    @Override
    public boolean isReady() {
        return true;
    }

}
