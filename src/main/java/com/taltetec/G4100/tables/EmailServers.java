/*
 * Defines the servidores_email table, one account per row, with the SMTP columns first and the POP
 * columns next. They are followed by no_activo and agente, then by nombre, ssl_smtp and firma at
 * the end. defineFields fixes each column's zero-based position, and defaultItem relies on it.
 * addRelations then hooks three other tables to this one through their list fields before the
 * parent adds its own.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.app.text.Messages;

/**
 * Datos de las cuentas de email.
 */

public class EmailServers extends AttachmentBaseTable
{
  public EmailServers (DatabaseSession session)
  {
    // The 109L is one more than the index 108 that getInstance passes to getTable.
    super (session, "servidores_email", Messages.get ("cuentasEmail"), true,
        109L);
    image = "email.png";
    displayName = Messages.get ("cuentaEmail");
  }

  public static EmailServers getInstance ()
  {
    // Looks up through DatabaseSession.getInstance(), not the constructor's session; a table of
    // another class at index 108 makes the cast throw ClassCastException.
    return ((EmailServers) DatabaseSession.getInstance ().sessionHelper
        .getTable (108));
  }

  @Override
  public void defineFields ()
  {
    addItem (new LookupField (this, "email", Messages.get ("email"), 50,
        5));
    addItem (new LookupField (this, "servidor", Messages
        .get ("servidor")
        + " SMTP", 150));
    // 465 is the well-known port for SMTP over implicit TLS, as 995 further down is for POP3 over
    // TLS.
    addItem (new RelationField (this, "puerto", Messages.get ("puerto")
        + " SMTP", 6, 465));
    addItem (new LookupField (this, "usuario", Messages.get ("usuario")
        + " SMTP", 50));
    addItem (new LookupField (this, "clave",
        Messages.get ("clave") + " SMTP", 90, 4));
    addItem (new ReferenceField (this, "autenticacion", Messages
        .get ("autenticacion")
        + " SMTP", new BooleanValue (true)));
    addItem (new ReferenceField (this, "startttls", "STARTTLS SMTP",
        new BooleanValue (true)));

    addItem (new LookupField (this, "servidor_pop", Messages
        .get ("servidor")
        + " POP", 150));
    addItem (new RelationField (this, "puerto_pop", Messages.get ("puerto")
        + " POP", 6, 995));
    addItem (new LookupField (this, "usuario_pop", Messages
        .get ("usuario")
        + " POP", 50));
    addItem (new LookupField (this, "clave_pop",
        Messages.get ("clave") + " POP", 90, 4));
    addItem (new ReferenceField (this, "startttls_pop", "STARTTLS POP",
        new BooleanValue (true)));
    addItem (new ReferenceField (this, "ssl_pop", "SSL POP",
        new BooleanValue (true)));
    addItem (new ReferenceField (this, "no_activo", Messages
        .get ("noActivo"), new BooleanValue (false)));
    addItem (new ListField (this, "agente", Messages.get ("agente"),
        Tables.DefinitionRegistry.getTable (67)));
    // nombre, ssl_smtp and firma come after no_activo and agente, so they take positions 15 to 17
    // and leave every earlier position unchanged.
    addItem (new LookupField (this, "nombre", Messages.get ("nombre"), 50));
    
    addItem (new ReferenceField (this, "ssl_smtp", "SSL SMTP",
        new BooleanValue (false)));
    addItem (new ListField (this, "firma", Messages.get ("firma"),
        Tables.DefinitionRegistry.getTable (37)));
    
    // Counting from 0 in addItem order, email is 0, ssl_pop is 12 and position 13 is no_activo, so
    // inserting a column above it shifts the default.
    defaultItem = getItem(13);
  }

  @Override
  public void addRelations ()
  {
    // All three relations pass false and cast the referenced item to ListField; item 77 of table
    // 142, item 0 of 219 and item 1 of 268 must be list fields or the cast throws.
    addRelation (new FilterColumn (Tables.DefinitionRegistry.getTable (142),
        (ListField) Tables.DefinitionRegistry.getTable (142).getItem (
            77), false));

    addRelation (new FilterColumn (Tables.DefinitionRegistry.getTable (219),
        (ListField) Tables.DefinitionRegistry.getTable (219).getItem (0), false));

    addRelation (new FilterColumn (Tables.DefinitionRegistry.getTable (268),
        (ListField) Tables.DefinitionRegistry.getTable (268).getItem (1), false));

    // The parent's relations are added after these three.
    super.addRelations ();
  }
}
