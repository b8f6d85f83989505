package com.taltetec.G4100.a.treasury;

import com.taltetec.G4100.datetime.LongValue;

/**
 * A cost center (a geographic record) the call expenses of BillingPanel are charged to: its key
 * and its trimmed code, the code the calls name it by.
 */
class CostCenter {

    public LongValue id;

    public String code;

    final BillingPanel owner;

    CostCenter(BillingPanel owner) {
        this.owner = owner;
    }
}
