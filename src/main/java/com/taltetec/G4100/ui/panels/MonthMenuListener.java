/*
 * On any click, opens a popup of the twelve month names next to the month label; choosing one
 * shows that month in the displayed year.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Calendar;

import com.taltetec.G4100.app.text.Messages;

class MonthMenuListener extends MouseAdapter {
    final CalendarPanel calendar;

    MonthMenuListener(CalendarPanel cal) {
        calendar = cal;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        PopupMenuPanel popup = new PopupMenuPanel();
        for (int i = 0; i < 12; i++) {
            final int monthIndex = i;
            popup.addChild(new ActionMenuItem(null, Messages.monthName(i), actionEvent -> {
                // The day goes to 1 first because refresh leaves calendar on the last day, and
                // January 31 set to February would roll into March.
                calendar.calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.calendar.set(Calendar.MONTH, monthIndex);
                calendar.refresh();
            }));
        }

        // Mostrar el menú junto a la etiqueta del mes
        popup.showAt(calendar.monthLabel, 5, 2);
    }
}
