package com.taltetec.G4100.views;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Rebuilds the reference items when the focus is lost.
 */
class FocusRefresher extends FocusAdapter
{
    final ArticuloPanel owner;

    FocusRefresher(ArticuloPanel owner)
    {
        this.owner = owner;
    }

    /**
     * Runs on every loss of focus, including a move to another control.
     */
    @Override
    public void focusLost(FocusEvent fe)
    {
        owner.buildReferenceItems();
    }
}
