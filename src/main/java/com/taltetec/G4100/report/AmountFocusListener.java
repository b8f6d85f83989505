/*
 * Recomputes a minute total when the field loses focus: the base amount plus the minutes between
 * the start and end date inputs. It colours the display label by a 480 threshold and writes the
 * total through TextUtils.formatMinutesSeconds.
 */
package com.taltetec.G4100.report;

import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.field.DateInputPanel;
import com.taltetec.G4100.ui.panels.ColoredLabel;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class AmountFocusListener extends FocusAdapter {
    final ColoredLabel display;
    final Integer baseAmount;
    final DateInputPanel endTimeInput;
    final DateInputPanel startTimeInput;

    AmountFocusListener(Integer baseAmount, DateInputPanel endTimeInput, DateInputPanel startTimeInput, ColoredLabel display) {
        this.baseAmount = baseAmount;
        this.endTimeInput = endTimeInput;
        this.startTimeInput = startTimeInput;
        this.display = display;
    }

    @Override
    public void focusLost(FocusEvent e) {
        // The epoch-minute difference is added to the base before the cast to int. For example,
        // base 400, start at minute 600 and end at minute 690 give 490, which is red; 480 itself
        // is still green.
        int amount = (int) (baseAmount + endTimeInput.getDate().getEpochMinute() - startTimeInput.getDate().getEpochMinute());
        if (amount <= 480) {
            display.getLabel().setForeground(ThemeManager.DARK_GREEN);
        } else {
            display.getLabel().setForeground(ThemeManager.DARK_RED);
        }
        display.setText(TextUtils.formatMinutesSeconds(amount));
    }
}
