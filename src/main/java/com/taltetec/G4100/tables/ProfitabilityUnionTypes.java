/*
 * Lists three union options under the unir title: no union, union by article, and union by article
 * and price.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class ProfitabilityUnionTypes extends ListaTipo
{
  private ProfitabilityUnionTypes()
  {
    super("ti_rentabilidad_unir", Messages.get("unir"));

    addItem(new TextValue(Messages.get("noUnir")));
    addItem(new TextValue(Messages.get("unirPor1", new String[] { Messages.get("articulo") })));
    // The unirPor1 argument is the articulo and precio texts joined by a space, which fills the
    // message's single placeholder.
    addItem(new TextValue(Messages.get("unirPor1", new String[] { Messages.get("articulo") + " " + Messages.get("precio") })));
 }

  public static ProfitabilityUnionTypes getInstance()
  {
    return new ProfitabilityUnionTypes();
  }
}
