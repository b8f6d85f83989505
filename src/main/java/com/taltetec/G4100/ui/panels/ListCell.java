/*
 * Holds one cell's row and column, title, subtitle, item, colours and owning CalendarView; callers
 * set the public fields.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.datetime.LongValue;

import java.awt.Color;

class ListCell
{
  public int rowIndex;
  public int columnIndex;
  public String title;
  public String subtitle;
  public LongValue item;
  public Color foreground;
  public Color background;
  final CalendarView owner;
  
  ListCell(CalendarView calendarView)
  {
    owner = calendarView;
  }
}
