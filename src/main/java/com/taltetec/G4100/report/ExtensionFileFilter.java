package com.taltetec.G4100.report;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;

/**
* Filtro de ficheros por extension.
*/
class ExtensionFileFilter
  extends FileFilter
{
  final Vector extensions;
  final String description;

  ExtensionFileFilter(Vector extensions, String description)
  {
    this.extensions = extensions;
    this.description = description;
  }

  /**
  * Acepta los directorios y los ficheros que terminan en alguna de las extensiones; sin extensiones acepta todo.
  */
  @Override
  public boolean accept(File f)
  {
    if (f != null)
    {
      // A null vector accepts every file; directories always pass so the user can navigate.
      if (extensions == null)
      {
        return true;
      }
      if (f.isDirectory())
      {
        return true;
      }
      // The name is lowercased but the extensions are not, so they must be given in lower case:
      // ".TXT" never matches.
      String extension = f.getName().toLowerCase();
      for (Iterator it = extensions.iterator(); it.hasNext(); )
      {
        if (extension.endsWith((String)it.next()))
        {
          return true;
        }
      }
    }
    return false;
  }

  /**
  * Descripcion del tipo de fichero.
  */
  @Override
  public String getDescription()
  {
    return description;
  }
}
