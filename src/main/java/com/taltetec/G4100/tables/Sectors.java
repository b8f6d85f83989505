/*
 * Defines the sectores table with nombre and observaciones, both made read-only, and marks it
 * visible. It links one other table through its list field before the parent's relations.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.app.text.Messages;

/**
 * Gestiona la tabla de sectores.
 */

public class Sectors extends AttachmentBaseTable
{
  public Sectors (DatabaseSession session)
  {
    // The 336L is one more than the index 335 that getInstance passes to getTable.
    super (session, "sectores", Messages.get ("sectores"), true, 336L);
    image = "ficheros-generico.png";
    visible = true;
  }

  public static Sectors getInstance ()
  {
    return ((Sectors) DatabaseSession.getInstance ().sessionHelper.getTable (335));
  }

  @Override
  public void defineFields ()
  {
    addItem (new LookupField (this, "nombre", Messages.get ("nombre"),
        50));
    addItem (new LookupField (this, "observaciones", Messages
        .get ("observaciones"), 120));
    
    // These calls must come after both addItem calls, because getItem reads positions 0 and 1 from
    // the list those calls fill.
    getItem(0).setReadOnly(true);
    getItem(1).setReadOnly(true);
  }

  @Override
  public void addRelations ()
  {
    // Item 2 of table 50 is cast to ListField and must be one, and the relation passes false.
    addRelation (new FilterColumn (Tables.DefinitionRegistry.getTable (50),
        (ListField) Tables.DefinitionRegistry.getTable (50).getItem (2), false));

    super.addRelations ();
  }
}
