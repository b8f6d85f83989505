/*
 * Counts calls and summed seconds for one rate, split into in-schedule and out-of-schedule totals.
 */
package com.taltetec.G4100.a.treasury;

class CallCounters {
    final InvoiceBillingPanel owner;

    public int inHourCalls;

    public int inHourSeconds;

    public int outHourCalls;

    public int outHourSeconds;

    CallCounters(InvoiceBillingPanel owner) {
        super();
        this.owner = owner;
    }
}
