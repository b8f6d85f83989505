package com.taltetec.G4100.views;

import com.taltetec.G4100.ui.field.CodeSearchPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

/**
 * Callback that passes the focus request on to a code search field.
 */

class CompletionHook extends WatermarkedPanel
{
    final CodeSearchPanel task;
    final ArticuloPanel owner;

    CompletionHook(ArticuloPanel owner, CodeSearchPanel task)
    {
        this.owner = owner;
        this.task = task;
    }

    /**
     * A focus request on this panel goes to the search field it wraps.
     */
    @Override
    public void focus()
    {
        task.focus();
    }
}
