/*
 * On a left click, toggles CalendarPanel's "no date" choice: selectedIndex becomes -1, or goes
 * back to -2 if it already was -1. The panel then restyles and selection listeners receive a null
 * event.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

class NoDateClickListener extends MouseAdapter {
    final CalendarPanel calendar;

    NoDateClickListener(CalendarPanel cal) {
        calendar = cal;
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        if (event.getButton() == MouseEvent.BUTTON1) {
            if (this.calendar.selectedIndex == -1)
                this.calendar.selectedIndex = -2;
            else
                this.calendar.selectedIndex = -1;
            this.calendar.updateDayStyles();
            for (ActionListener listener : (Vector<ActionListener>)this.calendar.selectionListeners)
                listener.actionPerformed(null);
        }
    }
}
