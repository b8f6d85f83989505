/*
 * Defines a list setting for the key forma_de_pago_agentes with a default of 0; apply fetches its
 * choices from session panel 56, which the customer and wallet payment settings also use.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.app.text.Messages;

/**
 * Agent payment method.
 */
public class AgentPaymentMethod extends AbstractListSetting {

    public AgentPaymentMethod(DatabaseSession session) {
        super(session, "forma_de_pago_agentes", Messages.get("formaDePagoAgentes"), new LongValue(0));
    }

    @Override
    public void apply() {
        this.panel = session.sessionHelper.byId(56); // Payment methods table.
    }

}
