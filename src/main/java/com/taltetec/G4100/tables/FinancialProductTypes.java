/*
 * Lists sixteen kinds of financial product, mostly labelled through Messages, in a fresh list that
 * each getInstance call builds.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class FinancialProductTypes extends ListaTipo{
    private FinancialProductTypes(){
        super("ti_tipos_productos_financieros",Messages.format("tiposDe1",new String[]{Messages.get("productoFinanciero")}));
        // Sixteen addItem calls follow, so the note 0 on the first and 15 on the last agree with
        // counting the calls from zero; adding an entry in the middle shifts every later count.
        addItem(new TextValue(Messages.get("prestamo")));     //0
        addItem(new TextValue(Messages.get("polizaDeCredito")));
        addItem(new TextValue(Messages.get("lineaDeDescuento")));
        addItem(new TextValue(Messages.get("leasing")));
        addItem(new TextValue(Messages.get("renting")));
        addItem(new TextValue(Messages.get("cobroDeRecibos")));
        addItem(new TextValue(Messages.get("tarjetaDeCredito")));
        addItem(new TextValue(Messages.get("TPV")));
        // Q19 and Q58 are added as fixed strings and bypass Messages, so they are not looked up.
        addItem(new TextValue("Q19"));
        addItem(new TextValue("Q58"));
        addItem(new TextValue(Messages.get("factoring")));
        addItem(new TextValue(Messages.get("cuentaCorriente")));
        addItem(new TextValue(Messages.get("cuentaAhorro")));
        addItem(new TextValue(Messages.get("deposito")));
        addItem(new TextValue(Messages.get("pasarelaDePago")));
        addItem(new TextValue(Messages.get("caja")));                 // 15

    }

    public static FinancialProductTypes getInstance(){ return new FinancialProductTypes();}

}
