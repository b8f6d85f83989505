/*
 * Holder of view values for an InvoiceBillingPanel; the constructor starts an empty Long-keyed
 * cache and an empty children vector, while both nodes and both calendar bounds begin as null.
 */
package com.taltetec.G4100.a.treasury;

import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.LongValue;

import java.util.HashMap;
import java.util.Vector;

class ViewState {

    public LongValue leftNode;

    public LongValue rightNode;

    public HashMap<Long, CallCounters> cache;

    public Vector children;

    public CalendarDate startPoint,endPoint;

	final InvoiceBillingPanel owner;

    ViewState(InvoiceBillingPanel owner) {
        this.owner = owner;
        this.cache=new HashMap();
        this.children=new Vector();
        this.startPoint=null;this.endPoint=null;
    }
}
