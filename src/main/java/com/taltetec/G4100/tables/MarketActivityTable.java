/*
 * Defines the mercados_actividades section linking an activity to a market through a market list,
 * an activity list and an observations lookup field; getInstance returns the copy registered in
 * the current session.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.app.text.Messages;

/**
* Contiene las actividades de un mercado.
*/
public class MarketActivityTable extends Section {

  /**
  * Constructor.
  */
  public MarketActivityTable(DatabaseSession db) {
    super(db, "mercados_actividades", Messages.get("mercados") + " - " + Messages.get("actividades"), true, 66L);
  }

  /**
  * Devuelve una instancia de si misma.
  */
  public static MarketActivityTable getInstance() {
    // Casts the current session's entry 65; any other type stored there throws ClassCastException.
    return (MarketActivityTable) DatabaseSession.getCurrent().tables.getTable(65);
  }

  @Override
  public void defineFields() {
    addItem(new ListField(this, "id_mercado", Messages.get("mercado"), Tables.registry.getTable(59)));
    addItem(new ListField(this, "id_actividad", Messages.get("actividad"), Tables.registry.getTable(50)));
    addItem(new LookupField(this, "observaciones", Messages.get("observaciones"), 80));
    // Index 2 is the observaciones field, the only one of the three not given the read-only flag
    // below.
    selectedIndex = 2;
    getItem(1).setReadOnly(true);
    getItem(0).setReadOnly(true);
  }

}
