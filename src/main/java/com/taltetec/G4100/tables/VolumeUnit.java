/*
 * Builds the ti_unidades_volumen list with three volume symbols, ml, l and m³, in that order.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class VolumeUnit
  extends ListaTipo
{
  private VolumeUnit()
  {
    super("ti_unidades_volumen", Messages.get("unidades") + "-" + Messages.get("volumen"));
    addItem(new TextValue("ml"));
    addItem(new TextValue("l"));
    addItem(new TextValue("m³"));
  }
  
  /**
   * Creates a new list on every call; getInstance forwards here, so it does not share one either.
   */
  public static VolumeUnit create()
  {
    return new VolumeUnit();
  }
  /** Same as {@link #create()}, under the name its callers use. */
  public static VolumeUnit getInstance() {
    return create();
  }
}
