/*
 * Plain holder of public, mutable values tied to an InvoiceBillingPanel, with no behaviour of its
 * own; every field except owner keeps Java's default of null or false until a caller assigns it.
 */
package com.taltetec.G4100.a.treasury;

import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;

class FormState {

    public DecimalValue secondField;

    public DecimalValue thirdField;

    public DecimalValue fourthField;

    public DecimalValue fifthField;

    public DecimalValue firstField;

    public String label;

    public LongValue nameNode;

    public LongValue typeNode;

    public LongValue sizeNode;

    public LongValue valueNode;

    public boolean enabled;
	final InvoiceBillingPanel owner;

    FormState(InvoiceBillingPanel owner) {
        this.owner = owner;
    }
}
