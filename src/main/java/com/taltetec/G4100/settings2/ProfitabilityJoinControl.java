/*
 * List setting named control_rentabilidad_unir with a LongValue default of 1, labelled with the
 * unir text.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.ProfitabilityUnionTypes;
import com.taltetec.G4100.app.text.Messages;

public class ProfitabilityJoinControl extends AbstractListSetting {
    public ProfitabilityJoinControl(DatabaseSession databaseSession) {
        super(databaseSession, "control_rentabilidad_unir", Messages.get("unir"), new LongValue(1L));
    }

    @Override
    public void apply() {
        // Choices come from ProfitabilityUnionTypes.getInstance() rather than a registry table.
        panel = ProfitabilityUnionTypes.getInstance();
    }
}
