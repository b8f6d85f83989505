/*
 * Defines a required list setting stored under firma_factura_electronica with a default of 1,
 * labelled by the firmaFacturaElectronica message. Each apply call takes its choices from
 * SignInvoiceItems.getInstance().
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.SignInvoiceItems;
import com.taltetec.G4100.app.text.Messages;

/**
 * Factura Electronica Signature
 */
public class ElectronicInvoiceSignature extends AbstractListSetting {

    public ElectronicInvoiceSignature(DatabaseSession session) {

        super(session, "firma_factura_electronica", Messages.get("firmaFacturaElectronica"), new LongValue(1));

        required = true;

    }

    @Override
    public void apply() {
        panel = SignInvoiceItems.getInstance();
    }

}
