/*
 * Defines the tarifas_formas_pago section tying a tariff to a payment method with a discount;
 * getInstance returns the instance held by the current session, and defineFields adds the three
 * fields and marks each read-only.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.NumberField;
import com.taltetec.G4100.app.text.Messages;

/**
* Contiene una tarifa asociada a una forma de pago.
*/
public class TariffPaymentMethodTable extends Section {

  /**
  * Constructor.
  */
  public TariffPaymentMethodTable(DatabaseSession db) {
    super(db, "tarifas_formas_pago", Messages.get("tarifas") + " - " + Messages.get("formasDePago"), false, 91L);
  }

  /**
  * Devuelve una instancia de si misma.
  */
  public static TariffPaymentMethodTable getInstance() {
    // Throws ClassCastException if the current session's entry 90 is another section type.
    return (TariffPaymentMethodTable) DatabaseSession.getCurrent().tables.getTable(90);
  }

  @Override
  public void defineFields() {
    addItem(new ListField(this, "id_tarifa", Messages.get("tarifa"), Tables.registry.getTable(54)));
    addItem(new ListField(this, "id_forma_pago", Messages.get("formasDePago"), Tables.registry.getTable(56)));
    addItem(new NumberField(this, "descuento", Messages.get("descuento")));
    getItem(0).setReadOnly(true);
    getItem(1).setReadOnly(true);
    getItem(2).setReadOnly(true);
  }

}
