/*
 * On a double click (click count above one), calls the owning CalendarView's clickEvent with the
 * item and a null location; single clicks are ignored.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.datetime.CalendarDate;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class RecipientClickAdapter extends MouseAdapter
{
  final CalendarDate item;
  final CalendarView owner;
  
  RecipientClickAdapter(CalendarView calendarView, CalendarDate item)
  {
    owner = calendarView;
    this.item = item;
  }
  
  @Override
  public void mouseClicked(MouseEvent e)
  {
    if (e.getClickCount() > 1) {
      owner.clickEvent.handle(item, null);
    }
  }
}
