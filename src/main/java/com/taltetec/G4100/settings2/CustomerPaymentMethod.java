/*
 * Defines a list setting for the key forma_de_pago_clientes with a default of 0; apply fetches its
 * choices from session panel 56, the same panel the agent and wallet payment settings read.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.app.text.Messages;

/**
 * Customer payment method.
 */
public class CustomerPaymentMethod extends AbstractListSetting {

    public CustomerPaymentMethod(DatabaseSession session) {
        super(session, "forma_de_pago_clientes", Messages.get("formaDePagoClientes"), new LongValue(0));
    }

    @Override
    public void apply() {
        this.panel = session.sessionHelper.byId(56); // Payment methods table.
    }

}
