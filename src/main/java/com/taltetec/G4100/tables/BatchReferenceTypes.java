/*
 * Lists the two batch reference kinds, code and reference, with translated labels.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class BatchReferenceTypes extends ListaTipo
{
  private BatchReferenceTypes()
  {
    super("ti_referencias_lotes", Messages.get("referenciasDeLotes"));

    addItem(new TextValue(Messages.get("codigo")));
    addItem(new TextValue(Messages.get("referencia")));
  }

  /**
   * Each call builds a new list, so the labels are looked up again in the current language.
   */
  public static BatchReferenceTypes getInstance()
  {
    return new BatchReferenceTypes();
  }
}
