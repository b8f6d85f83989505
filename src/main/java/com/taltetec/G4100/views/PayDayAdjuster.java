/*
 * A handler for a ReceivablesPage that, on a new record, reads two pay-day columns for the
 * selected persona. It sets the detail section's first field to the next matching date. Nothing
 * happens unless the usar_dias_de_pago setting is true.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.support.callbacks.ActionHandler;
import com.taltetec.G4100.ui.field.BaseField;

import java.util.Vector;

class PayDayAdjuster extends ActionHandler
{
   final ReceivablesPage panel;

   PayDayAdjuster(ReceivablesPage panel)
   {
      this.panel = panel;
   }

   // Suggests the next date that falls on one of the selected persona's pay days.
   @Override
   public void onSelect(LongValue linkId)
   {
      // Only acts on a new record (mode 2). In any other mode the detail date is left
      // untouched.
      if (panel.mode != 2) return;
      // When the cached usar_dias_de_pago value is false, both the lookup and the date change are
      // skipped.
      if (!(Boolean)ValueCache.getByName("usar_dias_de_pago").getValue()) return;

      Vector terms = new Vector();
      terms.add(new FilterCondition(PersonaTable.getPersonaTable().getColumn(34)));
      terms.add(new FilterCondition(PersonaTable.getPersonaTable().getColumn(35)));

      // Queries columns 34 and 35 for the row keyed by linkId; elements 0 and 1 of the result are
      // read as day1 and day2, and a null result leaves the date unchanged.
      Vector paymentDays = DatabaseSession.getInstance().queryByAgent(PersonaTable.getPersonaTable(), terms, linkId);

      if (paymentDays != null)
      {
         int today = new CalendarDate(true).getDayOfMonth();
         int day1 = (Integer)((Value)paymentDays.elementAt(0)).getValue();
         int day2 = (Integer)((Value)paymentDays.elementAt(1)).getValue();

         // A zero day counts as unset. With only one day set, a day still ahead this month gives
         // this month's date and a passed day gives next month's; when today is that day, nothing
         // changes. Example: day2 is 15 and today is 20, so the result is the 1st of next month
         // plus 14 days, the 15th.
         if (day1 == 0 && day2 > 0)
         {
            if (today < day2)
            {
               ((BaseField)panel.detailSection.getFields().elementAt(0)).setValue2(
                  new CalendarDate(true).startOfMonth().addDays(day2 - 1));
            }
            else if (today > day2)
            {
               ((BaseField)panel.detailSection.getFields().elementAt(0)).setValue2(
                  new CalendarDate(true).startOfMonth().addMonths(1).addDays(day2 - 1));
            }
         }

         if (day1 > 0 && day2 == 0)
         {
            if (today < day1)
            {
               ((BaseField)panel.detailSection.getFields().elementAt(0)).setValue2(
                  new CalendarDate(true).startOfMonth().addDays(day1 - 1));
            }
            else if (today > day1)
            {
               ((BaseField)panel.detailSection.getFields().elementAt(0)).setValue2(
                  new CalendarDate(true).startOfMonth().addMonths(1).addDays(day1 - 1));
            }
         }

         if (day1 > 0 && day2 > 0)
         {
            int min = Math.min(day1, day2);
            int max = Math.max(day1, day2);

            // Two equal days act like a single day, which includes leaving the field alone when
            // today is that day.
            if (min == max)
            {
               if (today < min)
               {
                  ((BaseField)panel.detailSection.getFields().elementAt(0)).setValue2(
                     new CalendarDate(true).startOfMonth().addDays(min - 1));
               }
               else if (today > min)
               {
                  ((BaseField)panel.detailSection.getFields().elementAt(0)).setValue2(
                     new CalendarDate(true).startOfMonth().addMonths(1).addDays(min - 1));
               }
            }
            else
            {
               // With distinct days, the first day not yet passed is chosen, counting today.
               // Example: with days 5 and 20, today 12 gives this month's 20th and today 25 gives
               // next month's 5th.
               if (today <= min)
               {
                  ((BaseField)panel.detailSection.getFields().elementAt(0)).setValue2(
                     new CalendarDate(true).startOfMonth().addDays(min - 1));
               }
               else if (today <= max)
               {
                  ((BaseField)panel.detailSection.getFields().elementAt(0)).setValue2(
                     new CalendarDate(true).startOfMonth().addDays(max - 1));
               }
               else
               {
                  ((BaseField)panel.detailSection.getFields().elementAt(0)).setValue2(
                     new CalendarDate(true).startOfMonth().addMonths(1).addDays(min - 1));
               }
            }
         }
      }
   }
}
