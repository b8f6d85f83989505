/*
 * Lists four privacy levels with translated labels, ordered from libre through cliente.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class PrivacyTypes extends ListaTipo
{
  private PrivacyTypes()
  {
    super("ti_privacidades", Messages.get("privacidades"));

    addItem(new TextValue(Messages.get("libre")));
    addItem(new TextValue(Messages.get("personasConPermisoDeFirmaOLectura")));
    addItem(new TextValue(Messages.get("interno")));
    addItem(new TextValue(Messages.get("cliente")));
  }

  public static PrivacyTypes getInstance()
  {
    // Returns a new list on each call, so callers never share one instance.
    return new PrivacyTypes();
  }
}
