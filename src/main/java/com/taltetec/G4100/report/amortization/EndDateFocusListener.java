/*
 * Recomputes the panel's schedule whenever the end-date field loses focus, so the row tags follow
 * the new upper bound.
 */
package com.taltetec.G4100.report.amortization;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class EndDateFocusListener extends FocusAdapter
{
    final AmortizationPanel panel;

    EndDateFocusListener(AmortizationPanel panel)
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
