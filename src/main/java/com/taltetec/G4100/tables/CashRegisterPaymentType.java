/*
 * Builds the one-entry list ti_tratamientos_electronicos_cajas, titled with the same
 * tratamientosElectronicos message as ElectronicPaymentType.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class CashRegisterPaymentType
  extends ListaTipo
{
  private CashRegisterPaymentType()
  {
    super("ti_tratamientos_electronicos_cajas", Messages.get("tratamientosElectronicos"));
    addItem(new TextValue("SafePay"));
  }
  
  /**
   * Each call builds a new list; nothing is cached.
   */
  public static CashRegisterPaymentType create()
  {
    return new CashRegisterPaymentType();
  }
}
