/*
 * Required text list setting named cont_trasvase_cuenta_bancos, built through the constructor that
 * takes a leading type number, here 14. Its default is "572", it allows up to 15 characters, and
 * its choices come from registry table 133.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class TransferBankAccountSetting extends AbstractListSetting {
    public TransferBankAccountSetting(DatabaseSession databaseSession) {
        super(14, databaseSession, "cont_trasvase_cuenta_bancos",
                Messages.format("cuentaDe1", new String[]{Messages.get("bancos")}), new TextValue("572"));
        maxLength = 15;
        required = true;
    }

    @Override
    public void apply() {
        // TransferIntermediateAccountSetting uses the same table 133.
        panel = handle.registry.getTable(133);
    }
}
