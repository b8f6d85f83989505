/*
 * Builds the ti_unidades_longitud list of three length symbols, mm, cm and m, in that order.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class LengthUnit
  extends ListaTipo
{
  private LengthUnit()
  {
    super("ti_unidades_longitud", Messages.get("unidades") + "-" + Messages.get("longitud"));
    addItem(new TextValue("mm"));
    addItem(new TextValue("cm"));
    addItem(new TextValue("m"));
  }
  
  /**
   * A fresh LengthUnit on every call; getInstance forwards here, so it does not cache either.
   */
  public static LengthUnit create()
  {
    return new LengthUnit();
  }
  /** Same as {@link #create()}, under the name its callers use. */
  public static LengthUnit getInstance() {
    return create();
  }
}
