/*
 * Defines the mercados_competencias section recording which people compete in a market, as a
 * market list, a person list and an observations lookup field; getInstance returns the copy held
 * by the current session.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.app.text.Messages;

/**
* Contiene las personas que son competencia en un mercado.
*/
public class MarketCompetitionTable extends Section {

  /**
  * Constructor.
  */
  public MarketCompetitionTable(DatabaseSession db) {
    super(db, "mercados_competencias", Messages.get("mercados") + " - " + Messages.get("competencias"), true, 67L);
  }

  /**
  * Devuelve una instancia de si misma.
  */
  public static MarketCompetitionTable getInstance() {
    // Casts the current session's entry 66; any other type stored there throws ClassCastException.
    return (MarketCompetitionTable) DatabaseSession.getCurrent().tables.getTable(66);
  }

  @Override
  public void defineFields() {
    addItem(new ListField(this, "id_mercado", Messages.get("mercado"), Tables.registry.getTable(59)));
    addItem(new ListField(this, "id_persona", Messages.get("persona"), Tables.registry.getTable(57)));
    addItem(new LookupField(this, "observaciones", Messages.get("observaciones"), 80));
    // Selects item 2, observaciones, which is left without the read-only flag while both lists get
    // it.
    selectedIndex = 2;
    getItem(1).setReadOnly(true);
    getItem(0).setReadOnly(true);
  }

}
