/*
 * Defines the rutas_personas section assigning people to a route through a route list, a person
 * list and a position field; getInstance returns the current session's copy.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.app.text.Messages;

/**
* Contiene las personas asignadas a una ruta.
*/
public class RoutePersonTable extends Section {

  /**
  * Constructor.
  */
  public RoutePersonTable(DatabaseSession db) {
    super(db, "rutas_personas", Messages.get("rutas") + " - " + Messages.get("personas"), false, 103L);
  }

  /**
  * Devuelve una instancia de si misma.
  */
  public static RoutePersonTable getInstance() {
    return (RoutePersonTable) DatabaseSession.getCurrent().tables.getTable(102);
  }

  @Override
  public void defineFields() {
    addItem(new ListField(this, "id_ruta", Messages.get("ruta"), Tables.registry.getTable(101)));
    addItem(new ListField(this, "id_persona", Messages.get("persona"), Tables.registry.getTable(57)));
    addItem(new RelationField(this, "posicion", Messages.get("posicion"), 3));
    getItem(0).setReadOnly(true);
    getItem(1).setReadOnly(true);
    // The position field, item 2, is locked and made first; summary casts item 0, which holds only
    // while the route ListField stays first.
    getItem(2).setLocked(true);
    firstItem = getItem(2);
    summary = (ListField) getItem(0);
  }

}
