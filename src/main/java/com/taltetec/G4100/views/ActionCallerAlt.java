package com.taltetec.G4100.views;

import com.taltetec.G4100.ui.panels.ComboField;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

/**
 * Callback that passes the focus request on to a combo field.
 */

class ActionCallerAlt extends WatermarkedPanel
{
    final ComboField action;
    final ArticuloPanel owner;

    /**
     * Each call to focus() on this panel is passed on to this combo field.
     */
    ActionCallerAlt(ArticuloPanel owner, ComboField action)
    {
        this.owner = owner;
        this.action = action;
    }

    /**
     * Request focus.
     */
    @Override
    public void focus()
    {
        // Requests focus on field.
        action.focus();
    }
}
