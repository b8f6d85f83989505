/*
 * Required text list setting named cont_trasvase_cuenta_intermedia, with type number 14, an empty
 * TextValue default and at most 15 characters.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class TransferIntermediateAccountSetting extends AbstractListSetting {
    public TransferIntermediateAccountSetting(DatabaseSession databaseSession) {
        super(14, databaseSession, "cont_trasvase_cuenta_intermedia",
                Messages.get("cuentaIntermedia"), new TextValue(""));
        maxLength = 15;
        required = true;
    }

    @Override
    public void apply() {
        // Its choices come from registry table 133, the same table TransferBankAccountSetting
        // uses.
        panel = handle.registry.getTable(133);
    }
}
