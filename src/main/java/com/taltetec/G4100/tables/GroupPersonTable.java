/*
 * Defines the grupos_personas section linking a person to a group with group and person lists and
 * a position field; getInstance returns the copy registered in the current session, and
 * defineFields sets its flags by index in add order.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.app.text.Messages;

/**
* Contiene los datos de una persona incluida en un grupo.
*/
public class GroupPersonTable extends Section {

  /**
  * Constructor.
  */
  public GroupPersonTable(DatabaseSession db) {
    super(db, "grupos_personas", Messages.get("grupos") + " - " + Messages.get("personas"), false, 73L);
  }

  /**
  * Devuelve una instancia de si misma.
  */
  public static GroupPersonTable getInstance() {
    // Throws ClassCastException if the session's table at index 72 is not a GroupPersonTable.
    return (GroupPersonTable) DatabaseSession.getCurrent().tables.getTable(72);
  }

  @Override
  public void defineFields() {
    addItem(new ListField(this, "id_grupo", Messages.get("grupo"), Tables.registry.getTable(71)));
    addItem(new ListField(this, "id_persona", Messages.get("persona"), Tables.registry.getTable(57)));
    addItem(new RelationField(this, "posicion", Messages.get("posicion"), 3));
    getItem(0).setReadOnly(true);
    getItem(1).setReadOnly(true);
    firstItem = getItem(2);
    summary = (ListField) getItem(0);
    getItem(2).setLocked(true);
  }

}
