/*
 * Defines resultados_incidencias, a table with a single nombre column, and links two other tables
 * to it through their list fields before adding the parent's relations.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.app.text.Messages;

public class IncidentResults extends AttachmentBaseTable
{
  public IncidentResults (DatabaseSession session)
  {
    // The 83L is one more than the index 82 that getInstance passes to getTable.
    super (session, "resultados_incidencias", Messages.get ("resultadosDeIncidencias"),true,
        83L);
    image = "ficheros-generico.png";
  }

  public static IncidentResults getInstance ()
  {
    return ((IncidentResults) DatabaseSession.getInstance ().sessionHelper
        .getTable (82));
  }

  @Override
  public void defineFields ()
  {
    addItem (new LookupField (this, "nombre", Messages.get ("nombre"),
        50));
  }

  @Override
  public void addRelations ()
  {
    // Item 8 of table 84 and item 5 of table 63 are cast to ListField and must be list fields or
    // the cast throws. These two use FilterColumn's two-argument form, with no false flag or
    // label.
    addRelation (new FilterColumn (Tables.DefinitionRegistry.getTable (84),
        (ListField) Tables.DefinitionRegistry.getTable (84).getItem (8)));

    addRelation (new FilterColumn (Tables.DefinitionRegistry.getTable (63),
        (ListField) Tables.DefinitionRegistry.getTable (63).getItem (5)));

    super.addRelations ();
  }
}
