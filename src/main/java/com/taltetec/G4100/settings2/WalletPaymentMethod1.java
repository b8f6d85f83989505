/*
 * Defines a list setting stored under forma_pago_portamonedas_1 with a default of 0. Its label
 * puts the text 1 into the formaDePagoParaCajon1 template, and apply reads session panel 56.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.app.text.Messages;

/**
 * Wallet payment method (1st).
 */
public class WalletPaymentMethod1 extends AbstractListSetting {

    public WalletPaymentMethod1(DatabaseSession session) {
        super(session, "forma_pago_portamonedas_1", Messages.format("formaDePagoParaCajon1", "1"), new LongValue(0));
    }

    @Override
    public void apply() {
        this.panel = session.sessionHelper.byId(56); // Payment methods table.
    }

}
