/*
 * Builds the translated list of annual account kinds, with five entries, and hands every caller
 * the same copy, created when the class loads.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class AnnualAccountTypes extends ListaTipo
{
  /**
   * Created during class initialization, so each Messages.get here runs once and the labels keep
   * the language that was active at that moment.
   */
  static AnnualAccountTypes instance = new AnnualAccountTypes();

  private AnnualAccountTypes()
  {
    // The title passes the translated cuentasAnuales text as the single argument to the tiposDe1
    // message.
    super("ti_tipos_cuentas_anuales", Messages.get("tiposDe1", new String[] { Messages.get("cuentasAnuales") }));

    addItem(new TextValue(Messages.get("balanceDeSituacion")));
    addItem(new TextValue(Messages.get("cuentaDe1", new String[] { Messages.get("resultados") })));
    addItem(new TextValue(Messages.get("estadoDeCambiosEnElPatrimonioNeto")));
    addItem(new TextValue(Messages.get("informes")));
    addItem(new TextValue(Messages.get("otros")));
  }

  public static AnnualAccountTypes getInstance()
  {
    return instance;
  }
}
