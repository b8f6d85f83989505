/*
 * Defines the hidden, checked section for pestanas_abiertas rows. Each row records a table name,
 * an agent, a tab number and a path, and no field is marked read-only.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.RelationField;

public class OpenTabTable extends Section
{
  public OpenTabTable(DatabaseSession db)
  {
    super(db, "pestanas_abiertas", Messages.get("favoritos"), false, 30L);

    visible = false;
    checked = true;
  }

  static public OpenTabTable getInstance()
  {
    return (OpenTabTable) DatabaseSession.getInstance().sections.getSection(29);
  }

  @Override
  public void defineFields()
  {
    addItem(new LookupField(this,"tabla", Messages.get("tabla"), 100));
    addItem(new ListField(this,"agente", Messages.get("agente"), Tables.sections.getSection(67)));
    // This field is given null as its label, so it gets no translated caption.
    addItem(new RelationField(this,"pestana", null, 2));
    // The label is a literal rather than a Messages lookup, so it is not translated.
    addItem(new LookupField(this,"camino", "Camino", 200));
  }
}
