/*
 * Builds a six-entry list named ti_metodos_emision whose labels are mostly Messages lookups.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class IssuanceTypes extends ListaTipo {
    
    private IssuanceTypes() {
        super("ti_metodos_emision", Messages.get("metodosDeEmision")); //$NON-NLS-1$ //$NON-NLS-2$
        addItem(new TextValue(Messages.get("entrega"))); //$NON-NLS-1$
        addItem(new TextValue(Messages.get("correo"))); //$NON-NLS-1$
        addItem(new TextValue(Messages.get("email"))); //$NON-NLS-1$
        // FacturaE and API are literal labels rather than Messages keys, so they appear unchanged
        // in every language, while the entries around them are looked up.
        addItem(new TextValue("FacturaE")); //$NON-NLS-1$
        addItem(new TextValue("API")); //$NON-NLS-1$
        addItem(new TextValue(Messages.get("otros"))); //$NON-NLS-1$
    }

    public static IssuanceTypes create() {
        return new IssuanceTypes();
    }

}
