/*
 * Defines a required list setting stored under factura_e_receiver_transaction_refere with a
 * default of 1. Its label is the fixed text ReceiverTransactionReference, not a Messages lookup,
 * and apply takes its choices from ReceiverReferenceTypes.getInstance().
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.ReceiverReferenceTypes;

/**
 * Receiver transaction reference.
 */
public class ElectronicInvoiceReceiverReference extends AbstractListSetting {

    public ElectronicInvoiceReceiverReference(DatabaseSession session) {

        super(session, "factura_e_receiver_transaction_refere", "ReceiverTransactionReference", new LongValue(1));

        required = true;

    }

    @Override
    public void apply() {
        this.panel = ReceiverReferenceTypes.getInstance();
    }

}
