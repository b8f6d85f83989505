/*
 * Lists five origin kinds, from manual to trasvase, with translated labels, and builds a new list
 * on each getInstance call.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

/**
 * ProvenanceTypes
 *
 * Tipos de procedencia de los elementos.
 */

public class ProvenanceTypes extends ListaTipo
{
  private ProvenanceTypes()
  {
    super("ti_procdencias_cv", Messages.get("procedencias"));

    addItem(new TextValue(Messages.get("manual")));
    // The TPV label also goes through Messages, unlike the literal labels in some sibling lists.
    addItem(new TextValue(Messages.get("TPV")));
    addItem(new TextValue(Messages.get("TPVEnCurso")));
    addItem(new TextValue(Messages.get("tiendaVirtual")));
    addItem(new TextValue(Messages.get("trasvase")));
  }

  public static ProvenanceTypes getInstance()
  {
    return new ProvenanceTypes();
  }
}
