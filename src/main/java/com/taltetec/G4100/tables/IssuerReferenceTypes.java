/*
 * Builds a three-entry list named ti_issuer whose title is the literal IssuerTransactionReference
 * rather than a Messages lookup.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class IssuerReferenceTypes extends ListaTipo {
    
    private IssuerReferenceTypes() {
        super("ti_issuer", "IssuerTransactionReference"); //$NON-NLS-1$ //$NON-NLS-2$
        // Each label joins two looked-up words in the form "field (document)", for example the
        // referenciaExterna text, a space, then the albaran text in parentheses.
        addItem(new TextValue(Messages.get("referenciaExterna") + " (" + Messages.get("albaran") + ")")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        addItem(new TextValue(Messages.get("codigo") + " (" + Messages.get("albaran") + ")")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        addItem(new TextValue(Messages.get("referenciaExterna") + " (" + Messages.get("factura") + ")")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }

    public static IssuerReferenceTypes create() {
        return new IssuerReferenceTypes();
    }

}
