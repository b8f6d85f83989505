/*
 * Lists seven kinds of working relationship with translated labels, rebuilt on every getInstance
 * call.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class LaborRelationTypes extends ListaTipo
{
  private LaborRelationTypes()
  {
    super("ti_relaciones_laborales", Messages.get("relacionesLaborales"));

    addItem(new TextValue(Messages.get("empleado")));
    addItem(new TextValue(Messages.get("asociado")));
    addItem(new TextValue(Messages.get("colaborador")));
    addItem(new TextValue(Messages.get("colaboradorExterno")));
    addItem(new TextValue(Messages.get("subcontrata")));
    addItem(new TextValue(Messages.get("virtual")));
    // Uses the same otros key as the annual account and social security lists, so they share one
    // translated text.
    addItem(new TextValue(Messages.get("otros")));
  }

  public static LaborRelationTypes getInstance()
  {
    return new LaborRelationTypes();
  }
}
