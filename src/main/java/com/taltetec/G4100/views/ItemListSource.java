/*
 * Selection callback backed by the vector given at construction. getItems returns that same vector
 * object, and isReady always reports true.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.support.callbacks.Selection;

import java.util.Vector;

class ItemListSource extends Selection {
    final ContextMenu owner;
    final Vector items;
    ItemListSource(ContextMenu owner,Vector items) {
        this.owner=owner;
        this.items = items;
    }
    @Override
    public Vector getItems() {
        return items;
    }

    @Override
    public boolean isReady() {
        return true;
    }
}
