/*
 * Fixed list of unit symbols kept as ti_unidades_capacidad; one instance is built at class load
 * and getInstance always returns it.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class CapacityUnit
  extends ListaTipo
{
  /**
   * The constructor is private, so this static field holds the only CapacityUnit ever created.
   */
  static CapacityUnit instance = new CapacityUnit();
  
  private CapacityUnit()
  {
    super("ti_unidades_capacidad", Messages.format("unidadesDe1", new String[] { Messages.get("capacidad") }));
    // Entries go in this order, mg first and m last, mixing mass, volume, area and length symbols.
    addItem(new TextValue("mg"));
    addItem(new TextValue("g"));
    addItem(new TextValue("kg"));
    addItem(new TextValue("Tm"));
    addItem(new TextValue("ml"));
    addItem(new TextValue("L"));
    addItem(new TextValue("m³"));
    addItem(new TextValue("m²"));
    addItem(new TextValue("m"));
  }
  
  public static CapacityUnit getInstance()
  {
    return instance;
  }
}
