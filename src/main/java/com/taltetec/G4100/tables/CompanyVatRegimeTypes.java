/*
 * Lists the three VAT regimes offered for companies; the title joins two translated words with a
 * space.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class CompanyVatRegimeTypes extends ListaTipo
{
  private CompanyVatRegimeTypes()
  {
    super("ti_regimenes_iva_empresas", Messages.get("regimenesIVA") + " " + Messages.get("empresas"));

    addItem(new TextValue(Messages.get("regimenGeneral")));
    addItem(new TextValue(Messages.get("recargoDeEquivalencia")));
    // This label is literal text, so it stays the same whatever language Messages resolves.
    addItem(new TextValue("IGIC (Impuesto General Indirecto Canario)"));
  }

  public static CompanyVatRegimeTypes getInstance()
  {
    return new CompanyVatRegimeTypes();
  }
}
