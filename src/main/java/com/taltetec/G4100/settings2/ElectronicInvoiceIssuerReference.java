/*
 * Defines a required list setting stored under factura_e_issuer_transaction_referen with a default
 * of 1. Its label is the fixed text IssuerTransactionReference, not a Messages lookup, and apply
 * builds its choices with IssuerReferenceTypes.create().
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.IssuerReferenceTypes;

/**
 * Issuer transaction reference.
 */
public class ElectronicInvoiceIssuerReference extends AbstractListSetting {

    public ElectronicInvoiceIssuerReference(DatabaseSession session) {

        super(session, "factura_e_issuer_transaction_referen", "IssuerTransactionReference", new LongValue(1));

        required = true;

    }

    @Override
    public void apply() {
        this.panel = IssuerReferenceTypes.create();
    }

}
