/*
 * Defines the section for the precios_acabados table: an article, a price complement, a rate and
 * an amount. Every field is made read-only, and getInstance returns the instance registered under
 * code 256.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.RelationField;

public class FinishedProductPriceTable extends Section
{
  public FinishedProductPriceTable(DatabaseSession db)
  {
    super(db, "precios_acabados", Messages.get("preciosAcabados"), false, 257L);
  }

  static public FinishedProductPriceTable getInstance()
  {
    return (FinishedProductPriceTable) DatabaseSession.getInstance().sections.getSection(256);
  }

  @Override
  public void defineFields()
  {
    addItem(new ListField(this, "id_articulo", Messages.get("articulo"), Tables.sections.getSection(64)));
    addItem(new RelationField(this, "complemento_precio", Messages.get("complementoPrecio"), 1));
    addItem(new ListField(this, "id_tarifa", Messages.get("tarifa"), Tables.sections.getSection(54)));
    // The amount uses whichever price precision is larger, so it can hold both sale and purchase
    // prices. For example, 2 sale decimals and 4 purchase decimals give Math.max(2, 4) = 4. Each
    // setting value must be an Integer or the cast throws ClassCastException.
    addItem(new DecimalField(this, "importe", Messages.get("importe"), Math.max(((Integer)Tables.settings.getSetting("decimales_precios_ventas").getValue()).intValue(), ((Integer)Tables.settings.getSetting("decimales_precios_compras").getValue()).intValue())));
    
    // Indices follow the addItem order above: 0 is the article, 1 the complement, 2 the rate and 3
    // the amount, so all four end up read-only.
    getItem(0).setReadOnly(true);
    getItem(2).setReadOnly(true);
    getItem(3).setReadOnly(true);
    getItem(1).setReadOnly(true);
  }
}
