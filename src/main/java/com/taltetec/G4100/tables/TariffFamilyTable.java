/*
 * Defines the tarifas_familias section holding the article discount a tariff gives a product
 * family, together with a base price choice. defineFields adds tariff, family and base-price lists
 * plus a discount number, then marks all four read-only by index.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.NumberField;
import com.taltetec.G4100.app.text.Messages;

/**
* Contiene el descuento aplicado a una familia en una tarifa.
*/
public class TariffFamilyTable extends Section {

  /**
  * Constructor.
  */
  public TariffFamilyTable(DatabaseSession db) {
    super(db, "tarifas_familias", Messages.get("tarifas") + " - " + Messages.get("familias"), false, 90L);
  }

  /**
  * Devuelve una instancia de si misma.
  */
  public static TariffFamilyTable getInstance() {
    return (TariffFamilyTable) DatabaseSession.getCurrent().tables.getTable(89);
  }

  @Override
  public void defineFields() {
    addItem(new ListField(this, "id_tarifa", Messages.get("tarifa"), Tables.registry.getTable(54)));
    addItem(new ListField(this, "id_familia", Messages.get("familia"), Tables.registry.getTable(75)));
    // Unlike the other two lists, its options come from PriceBaseItems.getInstance() rather than a
    // numbered registry entry.
    addItem(new ListField(this, "id_precio_base", Messages.get("precioBase"), PriceBaseItems.getInstance()));
    addItem(new NumberField(this, "descuento", Messages.get("descuentoArticulos")));
    getItem(0).setReadOnly(true);
    getItem(1).setReadOnly(true);
    getItem(2).setReadOnly(true);
    getItem(3).setReadOnly(true);
  }

}
