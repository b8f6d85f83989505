/*
 * Lists ten social security regimes with translated labels: general and special variants, each
 * group with its own catch-all, and a final otros entry. A new list is built on each getInstance
 * call.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class SocialSecurityRegimeTypes extends ListaTipo
{
  private SocialSecurityRegimeTypes()
  {
    super("ti_regimenes_ss", Messages.get("regimenesSS"));

    // Shares the regimenGeneral key with the VAT regime lists, so they all show the same
    // translated text.
    addItem(new TextValue(Messages.get("regimenGeneral")));
    addItem(new TextValue(Messages.get("autonomo")));
    addItem(new TextValue(Messages.get("regimenGeneralAgrario")));
    addItem(new TextValue(Messages.get("regimenGeneralArtistas")));
    addItem(new TextValue(Messages.get("regimenGeneralEmpleadosHogar")));
    addItem(new TextValue(Messages.get("otrosEnRegimenGeneral")));
    addItem(new TextValue(Messages.get("regimenEspecialMineriaCarbon")));
    addItem(new TextValue(Messages.get("regimenEspecialTrabajadoresMar")));
    addItem(new TextValue(Messages.get("otrosEnRegimenEspecial")));
    addItem(new TextValue(Messages.get("otros")));
  }

  public static SocialSecurityRegimeTypes getInstance()
  {
    return new SocialSecurityRegimeTypes();
  }
}
