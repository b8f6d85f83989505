/*
 * Defines a required boolean setting stored under gestionar_ventas_descuentos with a default of
 * false, labelled by the aplicarDescuentosCabeceraALineas message.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

/**
 * Apply header discounts to lines.
 */
public class ManageSalesDiscounts extends Setting {

    public ManageSalesDiscounts(DatabaseSession session) {

        super(0, "gestionar_ventas_descuentos", Messages.get("aplicarDescuentosCabeceraALineas"), new BooleanValue(false));

        required = true;

    }

}
