package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.LongValue;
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
  /**
   * The unit stored under the given code (the setting values peso_articulos_unidades and
   * peso_vehiculos_unidades), for the labels beside weight inputs.
   */
  public Unit find(LongValue code) {
    return new Unit(valueAt(code).getText());
  }

  /** One weight unit of the list, by the symbol shown for it (g, kg, Tm). */
  public static class Unit {
    private final String symbol;

    Unit(String symbol) {
      this.symbol = symbol;
    }

    /** The unit's symbol, as shown beside a weight. */
    public String getSymbol() {
      return symbol;
    }

    /** The text a label shows for the unit: its symbol. */
    public String getDescription() {
      return symbol;
    }
  }
}
