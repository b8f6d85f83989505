/*
 * Required list setting named cont_trasvase_diario with a LongValue default of 0, labelled with
 * the diario text.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.app.text.Messages;

public class TransferJournalSetting extends AbstractListSetting {
    public TransferJournalSetting(DatabaseSession databaseSession) {
        super(databaseSession, "cont_trasvase_diario", Messages.get("diario"), new LongValue(0L));
        required = true;
    }

    @Override
    public void apply() {
        // Choices are looked up through handle.registry as table 134.
        panel = handle.registry.getTable(134);
    }
}
