/*
 * Starts the combined posting of the owner panel's lists under the given item key rather than the
 * session key: collections, then purchase invoices, then payments.
 */
package com.taltetec.G4100.a.treasury;

import com.taltetec.G4100.a.invoicing.InvoiceAccounting;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.support.callbacks.PointHandler;

import java.awt.Point;

class SelectionMenuListener extends PointHandler {
	final AccountBalancePanel owner;
    final LongValue item;

	SelectionMenuListener(AccountBalancePanel owner, LongValue item) {
		this.owner = owner;
        this.item = item;
	}

	// Each posting step starts the next one once it has finished
	@Override public void handle(Object o, Point p) {
		// The final postPayments gets a SelectionMenuCallback, which carries on with seven more
		// postings, so ten calls in all run under one key.
		InvoiceAccounting.postCollections(owner.closingRows, callback1 ->
			InvoiceAccounting.postPurchaseInvoices(owner.debitRows, callback2 ->
			InvoiceAccounting.postPayments(owner.creditRows, new SelectionMenuCallback(this, item), item), item),
		this.item);
	}
}
