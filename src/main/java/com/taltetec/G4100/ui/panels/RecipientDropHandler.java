/*
 * Handles an object dropped onto a calendar item. For each row in the dropped ImageTransferable,
 * it asks the template session to update links on the owner's session, passing the filter's column
 * and the target item. It then calls the owner's listener with a null event.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.transfer.ImageTransferable;

import java.awt.Point;
import java.util.Vector;

class RecipientDropHandler extends PointHandler
{
  final FilterCondition recipientRef;
  final CalendarDate item;
  final DatabaseSession template;
  final CalendarView owner;
  
  RecipientDropHandler(CalendarView calendarView, FilterCondition recipientRef, CalendarDate item, DatabaseSession template)
  {
    owner = calendarView;
    this.recipientRef = recipientRef;
    this.item = item;
    this.template = template;
  }
  
  @Override
  public void handle(Object object, Point location)
  {
    Vector recipients = new Vector();
    recipients.add(recipientRef.column);
    
    Vector items = new Vector();
    items.add(item);
    

    // The dropped object must be an ImageTransferable, or the cast fails. An empty row list makes
    // no update calls, but the listener is still called.
    Vector<LongValue> selectedRows = ((ImageTransferable)object).items;
    
    for (LongValue row : selectedRows) {
      template.updateLinks(owner.session, row, recipients, items);
    }
    
    owner.listener.actionPerformed(null);
  }
}
