/*
 * Defines the servidores_ftp table, whose columns are, in order, nombre, servidor, puerto,
 * usuario, clave, tipo and carpeta. tipo takes its choices from the FtpTypes table, and new rows
 * start at 1. addRelations only defers to the parent, so this table adds no relations of its own.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.app.text.Messages;

/**
 * Gestiona la tabla de servidores FTP.
 */

public class FtpServers extends AttachmentBaseTable
{
  public FtpServers (DatabaseSession session)
  {
    // The 178L is one more than the index 177 that getInstance passes to getTable.
    super (session, "servidores_ftp", Messages.get ("servidoresFTP"), true,
        178L);
    image = "ficheros.png";
  }

  public static FtpServers getInstance ()
  {
    // Uses the session singleton rather than the constructor's session, and the cast fails if
    // index 177 holds another class.
    return ((FtpServers) DatabaseSession.getInstance ().sessionHelper
        .getTable (177));
  }

  @Override
  public void defineFields ()
  {
    addItem (new LookupField (this, "nombre", Messages.get ("nombre"), 50));
    addItem (new LookupField (this, "servidor", Messages.get ("servidor"),
        150, ""));
    addItem (new RelationField (this, "puerto", Messages.get ("puerto"),
        6, 21)); // Puerto de FTP por omisión: 21.
    addItem (new LookupField (this, "usuario", Messages.get ("usuario"),
        50));
    addItem (new LookupField (this, "clave", Messages.get ("clave"), 90,
        4));
    // Unlike the other list fields here, its source comes from FtpTypes.getInstance() rather than
    // Tables.DefinitionRegistry. The LongValue gives it a starting value of 1L.
    addItem (new ListField (this, "tipo", Messages.get ("tipo"),
        FtpTypes.getInstance (), new LongValue (1L)));
    addItem (new LookupField (this, "carpeta", Messages.get ("directorio"),
        150));
  }

  @Override
  public void addRelations ()
  {
    super.addRelations ();
  }
}
