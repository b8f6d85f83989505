package com.taltetec.G4100.a.treasury;

import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;

/**
 * What BillingPanel reads of one agent to turn its calls into an expense invoice: the agent's key
 * and code, its rates inside and outside its schedule, the schedule and category, and from its
 * creditor the invoice series, VAT and concept, with the next invoice number of that series.
 */
class CallRateConfig {

    public LongValue id;

    public String code;

    public DecimalValue inScheduleRate;

    public DecimalValue outScheduleRate;

    public LongValue schedule;

    public LongValue category;

    public LongValue series;

    public CurrencyValue vat;

    public LongValue concept;

    /** The number the next expense invoice of the series gets. */
    public long number;

    final BillingPanel owner;

    CallRateConfig(BillingPanel owner) {
        this.owner = owner;
    }
}
