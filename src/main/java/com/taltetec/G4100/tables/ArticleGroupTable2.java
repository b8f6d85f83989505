/*
 * Defines the grupos_articulos link section: defineFields adds a group list, an article list and a
 * position field, then sets flags on them by index, so those indices depend on the order of the
 * addItem calls.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.app.text.Messages;

/**
* Contiene los datos de un articulo incluido en un grupo.
*/
public class ArticleGroupTable2 extends Section {

  /**
  * Constructor.
  */
  public ArticleGroupTable2(DatabaseSession db) {
    super(db, "grupos_articulos", Messages.get("grupos") + " - " + Messages.get("articulos"), false, 75L);
  }

  @Override
  public void defineFields() {
    addItem(new ListField(this, "id_grupo", Messages.get("grupo"), Tables.registry.getTable(73)));
    addItem(new ListField(this, "id_articulo", Messages.get("articulo"), Tables.registry.getTable(64)));
    addItem(new RelationField(this, "posicion", Messages.get("posicion"), 3));
    getItem(0).setReadOnly(true);
    getItem(1).setReadOnly(true);
    firstItem = getItem(2);
    // The cast holds only while item 0 is the group ListField; putting another field type first
    // would throw ClassCastException.
    summary = (ListField) getItem(0);
    getItem(2).setLocked(true);
  }

}
