/*
 * Defines the hidden, checked origenesTPV section. Each row records that a line from section 94
 * came from an origin in section 49 at a given timestamp. No field is read-only, and addRelations
 * is overridden empty.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.ListField;

public class TpvOriginTable extends Section
{
  public TpvOriginTable(DatabaseSession db)
  {
    super(db, "origenesTPV", Messages.get("origenes") + Messages.get("TPV"), false, 48L);

    visible = false;
    checked = true;
  }

  static public TpvOriginTable getInstance()
  {
    return (TpvOriginTable) DatabaseSession.getInstance().sections.getSection(47);
  }

  @Override
  public void defineFields()
  {
    addItem(new ListField(this, "id_linea", Messages.get("linea"), Tables.sections.getSection(94)));
    addItem(new ListField(this, "id_origen", Messages.get("origen"), Tables.sections.getSection(49)));
    addItem(new CheckField(this,"fecha", Messages.get("fecha"), new DateTime(true)));
  }

  /**
   * This empty override does not call super, so the inherited relation setup is skipped for this
   * table.
   */
  @Override
  public void addRelations()
  {
  }
}
