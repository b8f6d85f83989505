/*
 * Defines the incidencias_etiquetas section, pairing an incident list stored under the column
 * id_articulo with a tag list stored under id_clave; defineFields adds both and marks each of them
 * read-only.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.app.text.Messages;

/**
* Contiene las etiquetas que identifican a las incidencias.
*/
public class IncidentTagTable2 extends Section {

  /**
  * Constructor.
  */
  public IncidentTagTable2(DatabaseSession db) {
    super(db, "incidencias_etiquetas", Messages.get("incidencias") + " - " + Messages.get("etiquetas"), false, 195L);
  }

  @Override
  public void defineFields() {
    addItem(new ListField(this, "id_articulo", Messages.get("incidencia"), Tables.registry.getTable(84)));
    addItem(new ListField(this, "id_clave", Messages.get("etiqueta"), Tables.registry.getTable(193)));
    getItem(1).setReadOnly(true);
    getItem(0).setReadOnly(true);
  }

}
