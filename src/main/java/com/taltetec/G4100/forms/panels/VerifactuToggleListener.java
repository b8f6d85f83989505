/*
 * Reacts to a toggle value by rewriting a warning caption and, for some values, the date held in
 * the row's first control. A ReferenceValue origin only refreshes the caption from the current
 * state. A LongValue origin also writes a new date, and any other origin clears the caption. The
 * row must keep its date field at controls index 0.
 */
package com.taltetec.G4100.forms.panels;

import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.panels.HelpLabel;

import java.awt.Point;

class VerifactuToggleListener extends PointHandler
{
  /**
   * Row whose first control holds the date that is read and written here.
   */
  final VerifactuToggleRow row;
  /**
   * Label whose caption shows the warning text.
   */
  final HelpLabel helpLabel;

  VerifactuToggleListener(VerifactuToggleRow toggleRow, HelpLabel hL)
  {
    row = toggleRow;
    helpLabel = hL;
  }

  @Override
  public void handle(Object origen, Point punto)
  {
    // Value 2 shows the end-of-year date. Value 3 shows the stored date, or an empty caption when
    // that date is empty.
    if(origen instanceof ReferenceValue) switch(((ReferenceValue) origen).getValue().intValue())
    {
    case 2:	//Encender
      helpLabel.setCaption(Messages.format("advertenciaEncenderSiVerifactu", new String[]{new CalendarDate(true).endOfYear().asText()}));
      break;

    case 3:	//Apagar
      CalendarDate fechaApagado = (CalendarDate) row.controls.get(0).getValue();
      if(fechaApagado.isEmpty()) helpLabel.setCaption("");
      else helpLabel.setCaption(Messages.format("advertenciaApagarSiVerifactu", new String[]{fechaApagado.asText()}));
      break;

    default:
      helpLabel.setCaption("");
    }
    else if(origen instanceof LongValue) switch(((LongValue) origen).getValue().intValue())
    {
    case 2:	//Encender
      row.controls.get(0).setValue(new CalendarDate(false));
      helpLabel.setCaption(Messages.format("advertenciaEncenderSiVerifactu", new String[]{new CalendarDate(true).endOfYear().asText()}));
      break;

    case 3:	//Apagar
    	// A null point clears the date and the caption. Any other point sets the date to the end
    	// of the year and warns with it.
    	if(punto == null)
      {
        row.controls.get(0).setValue(new CalendarDate(false));
        helpLabel.setCaption("");
        break;
      }
      CalendarDate f = new CalendarDate(true).endOfYear();
      row.controls.get(0).setValue(f);
      helpLabel.setCaption(Messages.format("advertenciaApagarSiVerifactu", new String[]{f.asText()}));
      break;

    default:
      row.controls.get(0).setValue(new CalendarDate(false));
      helpLabel.setCaption("");
    }
    else helpLabel.setCaption("");
  }
}
