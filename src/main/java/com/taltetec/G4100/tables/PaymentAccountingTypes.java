/*
 * Builds a four-entry list named ti_metodos_contabilizacion_cobros_pagos with a fixed-account
 * entry first. It is followed by three cuentaPor1 entries, each formatted around a different
 * argument.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class PaymentAccountingTypes extends ListaTipo {
    
    private PaymentAccountingTypes() {
        super("ti_metodos_contabilizacion_cobros_pagos", Messages.get("metodos")); //$NON-NLS-1$ //$NON-NLS-2$
        addItem(new TextValue(Messages.get("cuentaFija"))); //$NON-NLS-1$
        // Two of the arguments join two looked-up words with " / " before formatting. For example,
        // the cliente text, a slash, then the proveedor text make one combined label rather than
        // two entries.
        addItem(new TextValue(Messages.format("cuentaPor1", new String[] { Messages.get("cliente") + " / " + Messages.get("proveedor") }))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        addItem(new TextValue(Messages.format("cuentaPor1", new String[] { Messages.get("mes") }))); //$NON-NLS-1$ //$NON-NLS-2$
        addItem(new TextValue(Messages.format("cuentaPor1", new String[] { Messages.get("banco") + " / " + Messages.get("caja") }))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }

    public static PaymentAccountingTypes create() {
        return new PaymentAccountingTypes();
    }

}
