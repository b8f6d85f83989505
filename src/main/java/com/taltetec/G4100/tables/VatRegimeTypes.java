/*
 * Lists sixteen VAT regimes under the translated regimenesIVA title. Most labels come from
 * Messages, but IGIC, ISIP and ISP are literal text that stays the same in every language.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class VatRegimeTypes extends ListaTipo
{
  private VatRegimeTypes()
  {
    // This is the same title key as in CompanyVatRegimeTypes, which appends the empresas word to
    // it.
    super("ti_regimenes_iva", Messages.get("regimenesIVA"));

    addItem(new TextValue(Messages.get("regimenGeneral")));
    addItem(new TextValue(Messages.get("recargoDeEquivalencia")));
    addItem(new TextValue(Messages.get("exento")));
    addItem(new TextValue(Messages.get("IVAIncluido")));
    addItem(new TextValue(Messages.get("usoEspecial")));
    addItem(new TextValue(Messages.get("intracomunitario")));
    addItem(new TextValue(Messages.get("agricultura")));
    addItem(new TextValue(Messages.get("ganaderiaYPesca")));
    addItem(new TextValue(Messages.get("consumidorFinal")));
    addItem(new TextValue(Messages.get("extracomunitario")));
    // This literal matches the one in CompanyVatRegimeTypes character for character, so both lists
    // show identical text.
    addItem(new TextValue("IGIC (Impuesto General Indirecto Canario)"));
    addItem(new TextValue("ISIP (Ceuta y Melilla)"));
    addItem(new TextValue(Messages.get("regimenEspecialOroDeInversiones")));
    addItem(new TextValue(Messages.get("regimenEspecialAgenciasDeViajes")));
    addItem(new TextValue("ISP (Inversión Sujeto Pasivo)"));
    addItem(new TextValue(Messages.get("regimenDeCaja")));
  }

  public static VatRegimeTypes getInstance()
  {
    return new VatRegimeTypes();
  }
}
