/*
 * Keeps a target field equal to the difference of two other decimal fields whenever the field it
 * listens to loses focus. The result is built with the fixed scale given at construction.
 */
package com.taltetec.G4100.report;

import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.ui.field.DecimalEntryField;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class DifferenceFocusListener extends FocusAdapter {
    final DecimalEntryField current;
    final DecimalEntryField baseline;
    final DecimalEntryField target;
    final int scale;

    DifferenceFocusListener(DecimalEntryField target, DecimalEntryField current, DecimalEntryField baseline, int scale) {
        this.target = target;
        this.current = current;
        this.baseline = baseline;
        this.scale = scale;
    }

    @Override
    public void focusLost(FocusEvent e) {
        // Both fields are committed first, then converted with longValue, so any fractional part
        // is dropped before subtracting. For example, 12.7 and 5.2 give 12 − 5 = 7, which is
        // passed with the stored scale to DecimalValue.
        target.setValue2(new DecimalValue(current.commitValue().getAmount().longValue() - baseline.commitValue().getAmount().longValue(), scale));
    }
}
