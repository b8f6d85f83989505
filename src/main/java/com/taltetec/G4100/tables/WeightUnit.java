package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class WeightUnit
  extends ListaTipo
{
  private WeightUnit()
  {
    // Title is joined with a bare hyphen: texts "A" and "B" give "A-B".
    super("ti_unidades_peso", Messages.get("unidades") + "-" + Messages.get("peso"));
    addItem(new TextValue("g"));
    addItem(new TextValue("kg"));
    addItem(new TextValue("Tm"));
  }
  
  /**
   * Returns a new instance on every call.
   */
  public static WeightUnit create()
  {
    return new WeightUnit();
  }
  /** Same as {@link #create()}, under the name its callers use. */
  public static WeightUnit getInstance() {
    return create();
  }
}
