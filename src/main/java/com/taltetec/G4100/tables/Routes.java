/*
 * Defines the rutas table with a nombre column and a no_activo flag that starts as false. It links
 * two other tables through their list fields, each under its own message label, before the
 * parent's relations.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.app.text.Messages;

public class Routes extends AttachmentBaseTable
{
  public Routes (DatabaseSession session)
  {
    // The 102L is one more than the index 101 that getInstance passes to getTable.
    super (session, "rutas", Messages.get ("rutas"),true, 102L);
    image = "rutas.png";
  }

  public static Routes getInstance ()
  {
    return ((Routes) DatabaseSession.getInstance ().sessionHelper.getTable (101));
  }

  @Override
  public void defineFields ()
  {
    addItem (new LookupField (this, "nombre", Messages.get ("nombre"),
        50));
    addItem (new ReferenceField (this, "no_activo", Messages
        .get ("noActivo"), new BooleanValue (false)));
    // selectedIndex 0 picks nombre, while position 1 in addItem order is no_activo, which becomes
    // the default item.
    selectedIndex = 0;
    defaultItem = getItem (1);
  }

  @Override
  public void addRelations ()
  {
    addRelation (new FilterColumn (Tables.DefinitionRegistry.getTable (102),
        (ListField) Tables.DefinitionRegistry.getTable (102).getItem (0), Messages
            .get ("personas")));

    // The position inside table 247 comes from AgentRoute.routeIndex rather than from a literal
    // number like the other relations, and the item there must be a ListField for the cast.
    addRelation (new FilterColumn (Tables.DefinitionRegistry.getTable (247),
        (ListField) Tables.DefinitionRegistry.getTable (247).getItem (
            AgentRoute.routeIndex), Messages.get ("agentes")));

    super.addRelations ();
  }
}
