/*
 * Defines the campanas_personas section linking a person to a campaign. getInstance fetches the
 * shared instance from the current session's tables, while defineFields adds seven fields and then
 * sets flags on them by their position in the add order.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.app.text.Messages;

/**
* Contiene los datos de una persona incluida en un campaña.
*/
public class CampaignPersonTable extends Section {

  /**
  * Constructor.
  */
  public CampaignPersonTable(DatabaseSession db) {
    super(db, "campanas_personas", Messages.get("campanas") + " - " + Messages.get("personas"), false, 64L);
  }

  /**
  * Devuelve una instancia de si misma.
  */
  public static CampaignPersonTable getInstance() {
    // The cast throws ClassCastException if the current session holds another section type at
    // index 63.
    return (CampaignPersonTable) DatabaseSession.getCurrent().tables.getTable(63);
  }

  @Override
  public void defineFields() {
    addItem(new ListField(this, "id_campana", Messages.get("campana"), Tables.registry.getTable(62)));
    addItem(new ListField(this, "id_persona", Messages.get("persona"), Tables.registry.getTable(57)));
    addItem(new RelationField(this, "posicion", Messages.get("posicion"), 3));
    addItem(new CheckField(this, "prevista", Messages.get("fechaPrevista"), new DateTime(false)));
    addItem(new CheckField(this, "salida", Messages.get("fechaSalida"), new DateTime(false)));
    addItem(new ListField(this, "resultado", Messages.get("resultado"), Tables.registry.getTable(82)));
    addItem(new ListField(this, "agente", Messages.get("agente"), Tables.registry.getTable(67)));
    getItem(0).setReadOnly(true);
    getItem(1).setReadOnly(true);
    getItem(3).setReadOnly(true);
    getItem(4).setReadOnly(true);
    getItem(5).setReadOnly(true);
    ((ListField) getItem(5)).hide();
    ((ListField) getItem(6)).hide();
    // Items 5 and 6, resultado and agente, are hidden just above, and those casts hold because
    // both were added as ListField. The position field, item 2, becomes the first item and is
    // locked.
    firstItem = getItem(2);
    summary = (ListField) getItem(0);
    getItem(2).setLocked(true);
  }

}
