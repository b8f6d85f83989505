/*
 * Defines a required boolean setting stored under facturacion_contratos_incluir_alba with a
 * default of false; its label is made by putting the albaranes message into the incluir1 template.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

/**
 * Include delivery notes.
 */
public class ContractBillingIncludeDeliveryNotes extends Setting {

    public ContractBillingIncludeDeliveryNotes(DatabaseSession session) {

        super(0, "facturacion_contratos_incluir_alba", Messages.format("incluir1", Messages.get("albaranes")), new BooleanValue(false));

        required = true;

    }

}
