/*
 * Recomputes the panel's schedule whenever the start-date field loses focus, so the row tags
 * follow the new lower bound.
 */
package com.taltetec.G4100.report.amortization;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class StartDateFocusListener extends FocusAdapter
{
    final AmortizationPanel panel;

    StartDateFocusListener(AmortizationPanel panel)
    {
        super();
        this.panel=panel;
    }

    @Override
    public void focusLost(FocusEvent focusEvent)
    {
        panel.refresh();
    }
}
