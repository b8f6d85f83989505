/*
 * Each focus loss on the listened component makes the menu update its references; the event's
 * details are ignored.
 */
package com.taltetec.G4100.views;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class FocusLostListener extends FocusAdapter {
    final ActionMenu outer;

    FocusLostListener(ActionMenu menu) {
        super();
        outer = menu;
    }

    @Override
    public void focusLost(FocusEvent e) {
        outer.updateReferences();
    }
}
