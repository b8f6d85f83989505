/*
 * On Enter, sets the displayed calendar's year from the year field, keeping the month, then
 * redraws the grid through refresh, which disables the field again and re-highlights the year
 * label.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Calendar;

class YearKeyListener extends KeyAdapter {
    final CalendarPanel calendar;

    YearKeyListener(CalendarPanel cal) {
        calendar = cal;
    }

    @Override
    public void keyPressed(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.VK_ENTER) {
            calendar.calendar.set(Calendar.YEAR, calendar.yearField.readNumber().getInteger().intValue());
            calendar.refresh();
            event.consume();
        }
    }
}
