/*
 * List setting named control_rentabilidad_precio with a LongValue default of 1, labelled with the
 * precio text.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.PriceProfitabilityTypes;
import com.taltetec.G4100.app.text.Messages;

public class ProfitabilityPriceControl extends AbstractListSetting {
    public ProfitabilityPriceControl(DatabaseSession databaseSession) {
        super(databaseSession, "control_rentabilidad_precio", Messages.get("precio"),
                new LongValue(1L));
    }

    @Override
    public void apply() {
        // Choices come from PriceProfitabilityTypes.getInstance() rather than a registry table.
        panel = PriceProfitabilityTypes.getInstance();
    }
}
