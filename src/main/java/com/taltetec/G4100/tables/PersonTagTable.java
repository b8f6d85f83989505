/*
 * Defines the personas_claves section pairing a person with a tag; getInstance returns the
 * instance registered in the current session, and defineFields adds both lists and marks each
 * read-only.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.app.text.Messages;

/**
* Contiene las etiquetas que identifican a las personas.
*/
public class PersonTagTable extends Section {

  /**
  * Constructor.
  */
  public PersonTagTable(DatabaseSession db) {
    super(db, "personas_claves", Messages.get("personas") + " - " + Messages.get("etiquetas"), false, 61L);
  }

  /**
  * Devuelve una instancia de si misma.
  */
  public static PersonTagTable getInstance() {
    // Casting the session's entry 60 throws ClassCastException if it holds another type.
    return (PersonTagTable) DatabaseSession.getCurrent().tables.getTable(60);
  }

  @Override
  public void defineFields() {
    addItem(new ListField(this, "id_persona", Messages.get("persona"), Tables.registry.getTable(57)));
    addItem(new ListField(this, "id_clave", Messages.get("etiqueta"), Tables.registry.getTable(51)));
    getItem(1).setReadOnly(true);
    getItem(0).setReadOnly(true);
  }

}
