/*
 * On a left click, switches CalendarPanel to the current month if another month is shown and
 * toggles the selection of today's cell. It then restyles and notifies selection listeners.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

class TodayClickListener extends MouseAdapter {
    final CalendarPanel calendar;

    TodayClickListener(CalendarPanel cal) {
        calendar = cal;
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        if (event.getButton() == MouseEvent.BUTTON1) {
            // Si no estamos en el mes actual, ponerlo
            GregorianCalendar now = new GregorianCalendar();
            if (now.get(Calendar.YEAR) != this.calendar.calendar.get(Calendar.YEAR)
                    || now.get(Calendar.MONTH) != this.calendar.calendar.get(Calendar.MONTH)) {
                // Replacing the calendar object and calling refresh also clears any day selection,
                // so the toggle below then selects today.
                this.calendar.calendar = now;
                this.calendar.refresh();
            }
            // Obtener el día actual y seleccionar el indice simulando que presionaron sobre el día
            now = new GregorianCalendar();
            int dayToSelect = now.get(Calendar.DAY_OF_MONTH) - 1;
            // Today's cell index is the day of month minus one, so the 14th is index 13; clicking
            // while that cell is selected clears the selection.
            if (this.calendar.selectedIndex == dayToSelect)
                this.calendar.selectedIndex = -2;
            else
                this.calendar.selectedIndex = dayToSelect;
            this.calendar.updateDayStyles();
            for (ActionListener listener : (Vector<ActionListener>)this.calendar.selectionListeners)
                listener.actionPerformed(null);
        }
    }
}
