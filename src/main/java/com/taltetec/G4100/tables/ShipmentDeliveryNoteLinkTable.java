/*
 * Defines the enlace_envios_albaranes section linking a shipment to a delivery note as two
 * read-only list fields; getInstance fetches the copy held by the current session.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.app.text.Messages;

/**
* Contiene las relaciones entre envíos y albaranes.
*/
public class ShipmentDeliveryNoteLinkTable extends Section {

  /**
  * Constructor.
  */
  public ShipmentDeliveryNoteLinkTable(DatabaseSession db) {
    super(db, "enlace_envios_albaranes", Messages.get("enviosDeAlbaranes") + " - " + Messages.get("albaranes"), false, 250L);
  }

  /**
  * Devuelve una instancia de si misma.
  */
  public static ShipmentDeliveryNoteLinkTable getInstance() {
    return (ShipmentDeliveryNoteLinkTable) DatabaseSession.getCurrent().tables.getTable(249);
  }

  @Override
  public void defineFields() {
    // The shipment list reuses the enviosDeAlbaranes message as its label, the same text that
    // opens the section title.
    addItem(new ListField(this, "id_envio", Messages.get("enviosDeAlbaranes"), Tables.registry.getTable(191)));
    addItem(new ListField(this, "id_albaran", Messages.get("albaran"), Tables.registry.getTable(96)));
    getItem(0).setReadOnly(true);
    getItem(1).setReadOnly(true);
  }

}
