/*
 * Lists two ownership kinds, externo and propio, and hands out one shared copy.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

/**
 * PropertyTypes
 *
 * Tipos de propiedad.
 */

public class PropertyTypes extends ListaTipo
{
  /**
   * Built eagerly at class load, so its translated labels keep the language that was active then.
   */
  static PropertyTypes instance = new PropertyTypes();

  private PropertyTypes()
  {
    super("ti_propiedad", Messages.get("propiedad"));

    addItem(new TextValue(Messages.get("externo")));
    addItem(new TextValue(Messages.get("propio")));
  }

  public static PropertyTypes getInstance()
  {
    return instance;
  }
}
