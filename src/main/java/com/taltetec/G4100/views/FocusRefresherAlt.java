package com.taltetec.G4100.views;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Rebuilds the reference items when the focus is lost.
 */
class FocusRefresherAlt extends FocusAdapter
{
    final ArticuloPanel owner;

    FocusRefresherAlt(ArticuloPanel owner)
    {
        this.owner = owner;
    }

    @Override
    public void focusLost(FocusEvent fe)
    {
        // Runs on every loss of focus, including a move to another control.
        owner.buildReferenceItems();
    }
}
