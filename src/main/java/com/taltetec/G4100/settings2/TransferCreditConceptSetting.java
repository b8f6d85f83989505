/*
 * Required integer list setting named cont_trasvase_concepto_haber, with type number 15 and an
 * IntValue default of 0.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.app.text.Messages;

public class TransferCreditConceptSetting extends AbstractListSetting {
    public TransferCreditConceptSetting(DatabaseSession databaseSession) {
        super(15, databaseSession, "cont_trasvase_concepto_haber",
                Messages.get("conceptoHaber"), new IntValue(0));
        maxLength = 9;
        minimum = 0;
        // The bounds agree with maxLength 9: the largest value, 999999999, has nine digits and
        // fits in an int.
        maximum = 999999999;
        required = true;
    }

    @Override
    public void apply() {
        // Choices come from registry table 135, the same table TransferDebitConceptSetting uses.
        panel = handle.registry.getTable(135);
    }
}
