/*
 * Builds a two-entry list named ti_metodos_calculo_prestamos whose title and both labels come from
 * Messages.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class LoanCalculationTypes extends ListaTipo {
        
    private LoanCalculationTypes() {
        super("ti_metodos_calculo_prestamos", Messages.get("metodosDeCalculo")); //$NON-NLS-1$ //$NON-NLS-2$
        addItem(new TextValue(Messages.get("metodoFrances"))); //$NON-NLS-1$
        addItem(new TextValue(Messages.get("lineal"))); //$NON-NLS-1$
    }

    /**
     * Each call returns a new instance and looks up its labels again.
     */
    public static LoanCalculationTypes create() {
        return new LoanCalculationTypes();
    }

}
