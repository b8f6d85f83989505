/*
 * Lists seven price bases, titled with the generic precios message and rebuilt on each getInstance
 * call.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class PriceProfitabilityTypes extends ListaTipo
{
  private PriceProfitabilityTypes()
  {
    super("ti_rentabilidad_precios", Messages.get("precios"));

    addItem(new TextValue(Messages.get("precioNetoUltimaCompra")));
    addItem(new TextValue(Messages.get("precioUltimaCompra")));
    addItem(new TextValue(Messages.get("precioBrutoUltimaCompra")));
    addItem(new TextValue(Messages.get("precioCosteEstimado")));
    addItem(new TextValue(Messages.get("ultimoPrecioEntrada")));
    addItem(new TextValue(Messages.get("precioFIFO")));
    // Reuses the precioFIFO text with the translated separar word in parentheses, so the last two
    // entries differ only by that suffix.
    addItem(new TextValue(Messages.get("precioFIFO") + " (" + Messages.get("separar") + ")"));
  }

  public static PriceProfitabilityTypes getInstance()
  {
    return new PriceProfitabilityTypes();
  }
}
