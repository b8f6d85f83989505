/*
 * Handles a left click on one CalendarPanel day cell. Clicking the already selected cell clears
 * the selection to -2; otherwise this cell's index becomes selected. The panel then restyles and
 * the selection listeners get a null event.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

class DayClickListener extends MouseAdapter {
    final int dayIndex;
    final CalendarPanel calendar;

    DayClickListener(CalendarPanel cal, int index) {
        calendar = cal;
        dayIndex = index;
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        if (event.getButton() == MouseEvent.BUTTON1) {
            if (this.calendar.selectedIndex == dayIndex)
                this.calendar.selectedIndex = -2;
            else
                this.calendar.selectedIndex = dayIndex;
            this.calendar.updateDayStyles();
            for (ActionListener listener : (Vector<ActionListener>)this.calendar.selectionListeners)
                listener.actionPerformed(null);
        }
    }
}
