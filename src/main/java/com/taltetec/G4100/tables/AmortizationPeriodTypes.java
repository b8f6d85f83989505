/*
 * Builds a fixed two-entry list named ti_amortizacion_periodos with Messages labels. Its title
 * comes from formatting periodoDe1 around the amortizacion text.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class AmortizationPeriodTypes extends ListaTipo {
    
    private AmortizationPeriodTypes() {
        super("ti_periodos_amortizacion", Messages.format("periodoDe1", new String[] { Messages.get("amortizacion") })); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        addItem(new TextValue(Messages.get("anual"))); //$NON-NLS-1$
        addItem(new TextValue(Messages.get("mensual"))); //$NON-NLS-1$
    }

    /**
     * Each call runs the private constructor, so it returns a new instance.
     */
    public static AmortizationPeriodTypes create() {
        return new AmortizationPeriodTypes();
    }

}
