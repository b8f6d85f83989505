/*
 * Defines the series_articulos table: defineFields registers eight columns in a fixed order,
 * addRelations links two other registered tables to this one through their list fields, and
 * getInstance fetches the shared instance held by the current session. The order of the addItem
 * calls matters, because defaultItem is picked by position.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.app.text.Messages;

public class ArticleSeries extends AttachmentBaseTable
{
  public ArticleSeries (DatabaseSession session)
  {
    // The trailing 115L is one more than the index 114 that getInstance passes to getTable.
    super (session, "series_articulos", Messages.get ("seriesDeArticulos"),
        true, 115L);
    image = "ficheros-generico.png";
  }

  public static ArticleSeries getInstance ()
  {
    // Goes through DatabaseSession.getInstance(), not through the session given to the
    // constructor; the cast throws ClassCastException if index 114 holds a table of another class.
    return ((ArticleSeries) DatabaseSession.getInstance ().sessionHelper
        .getTable (114));
  }

  @Override
  public void defineFields ()
  {
    addItem (new LookupField (this, "nombre", Messages.get ("nombre"),
        80, true));
    addItem (new LookupField (this, "observaciones", Messages
        .get ("observaciones"), 80, true));
    addItem (new TextField (this, "descripcion_detallada", Messages
        .get ("descripcionDetallada"), true));
    addItem (new TextField (this, "notas", Messages.get ("notas"), true));

    addItem (new ListField (this, "imagen", Messages.get ("imagen"),
        Tables.DefinitionRegistry.getTable (3)));
    addItem (new ListField (this, "fabricante", Messages
        .get ("fabricante"), Tables.DefinitionRegistry.getTable (57)));
    addItem (new ListField (this, "proveedor",
        Messages.get ("proveedor"), Tables.DefinitionRegistry.getTable (68)));
    addItem (new ReferenceField (this, "no_activo", Messages
        .get ("noActivo"), new BooleanValue (false)));

    // Counting from 0 in addItem order, position 7 is no_activo, so adding or moving a field above
    // it changes which field becomes the default.
    defaultItem = getItem (7);
  }

  @Override
  public void addRelations ()
  {
    // Each relation casts the other table's item to ListField, so item 4 of table 115 and item 47
    // of table 64 must be list fields or the cast throws ClassCastException.
    addRelation (new FilterColumn (Tables.DefinitionRegistry.getTable (115),
        (ListField) Tables.DefinitionRegistry.getTable (115).getItem (4)));

    addRelation (new FilterColumn (Tables.DefinitionRegistry.getTable (64),
        (ListField) Tables.DefinitionRegistry.getTable (64).getItem (47)));

    // The parent's relations are added only after the two above.
    super.addRelations ();
  }
}
