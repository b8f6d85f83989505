/*
 * Builds the ti_tratamientos_electronicos list with four fixed entries in a set order.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class ElectronicPaymentType
  extends ListaTipo
{
  private ElectronicPaymentType()
  {
    super("ti_tratamientos_electronicos", Messages.get("tratamientosElectronicos"));
    addItem(new TextValue("Paypal"));
    addItem(new TextValue("Redsýs pruebas"));
    addItem(new TextValue("Redsýs producción"));
    addItem(new TextValue("Redsýs BIZUM"));
  }
  
  /**
   * Returns a new instance per call, unlike CapacityUnit's single static one.
   */
  public static ElectronicPaymentType create()
  {
    return new ElectronicPaymentType();
  }
}
