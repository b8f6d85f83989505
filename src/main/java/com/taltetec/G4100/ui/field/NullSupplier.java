/*
 * Default extra-criteria source for RecordSearchPanel: get always returns null, whatever panel it
 * was given.
 */
package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.support.callbacks.Supplier;

class NullSupplier extends Supplier {
    final RecordSearchPanel owner;

    NullSupplier(RecordSearchPanel panel) {
        super();
        owner = panel;
    }

    @Override
    public Object get() {
        return null;
    }
}
