/*
 * When the watched component loses focus, the SalesLineEditor3 owner resolves its lot reference,
 * but only if articleRef is not null.
 */
package com.taltetec.G4100.editor;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class FocusLostRefreshHandler2 extends FocusAdapter {
    final SalesLineEditor3 owner;

    FocusLostRefreshHandler2(SalesLineEditor3 owner) {
        this.owner = owner;
    }

    @Override
    public void focusLost(FocusEvent focusEvent) {
        if (this.owner.articleRef != null) {
            this.owner.resolveLotRef();
        }
    }


}
