/*
 * Defines a list setting stored under fecha_cobro_facturas with a default of 1. Its label puts the
 * cobroDeFacturas message into the fechaEn1 template, and apply takes its choices from
 * DateItems.getInstance().
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.DateItems;
import com.taltetec.G4100.app.text.Messages;

/**
 * Fecha de cobro de facturas.
 */
public class InvoicePaymentDate2 extends AbstractListSetting {

    public InvoicePaymentDate2(DatabaseSession session) {

        super(session, "fecha_cobro_facturas", Messages.format("fechaEn1", Messages.get("cobroDeFacturas")), new LongValue(1));

    }

    @Override
    public void apply() {
        this.panel = DateItems.getInstance();
    }

}
