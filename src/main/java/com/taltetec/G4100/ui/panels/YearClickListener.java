/*
 * On any click on the year label, loads the displayed year into the year field and enables the
 * field for editing; YearKeyListener then applies the typed year.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Calendar;

import com.taltetec.G4100.datetime.IntValue;

class YearClickListener extends MouseAdapter {
    final CalendarPanel calendar;

    YearClickListener(CalendarPanel cal) {
        calendar = cal;
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        calendar.yearLabel.setHighlighted(false);
        calendar.yearField.setValue2(new IntValue(calendar.calendar.get(Calendar.YEAR)));
        calendar.yearField.getInput().setEnabled3(true);
        calendar.yearField.getInput().isEnabled();
        calendar.yearField.getInput().clear2();
    }
}
