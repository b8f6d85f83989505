/*
 * Second half of the combined posting chain that SelectionMenuListener starts. Each call gets the
 * next call as its callback, and every call gets the same item as its key.
 */
package com.taltetec.G4100.a.treasury;

import com.taltetec.G4100.a.invoicing.InvoiceAccounting;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.app.text.Messages;

import java.awt.Point;

class SelectionMenuCallback extends PointHandler {
	final SelectionMenuListener parent;
    final LongValue item;

	SelectionMenuCallback(SelectionMenuListener parent, LongValue item) {
		this.parent = parent;
        this.item = item;
	}

	@Override public void handle(Object o, Point p) {
		// Order: balanceRows, then group7Base through group12Base, with group8 posted with true
		// and group9 with false, as in PlanMenuListener and SummaryMenuListener.
		InvoiceAccounting.accountPaymentRemittances(parent.owner.balanceRows, callback1 ->
        InvoiceAccounting.postPurchaseEntries(parent.owner.group7Base, callback2 ->
        InvoiceAccounting.postAmortization(parent.owner.group8Base, callback3 ->
        InvoiceAccounting.postAmortization(parent.owner.group9Base, callback4 ->
        InvoiceAccounting.postTransfers(parent.owner.group10Base, callback5 ->
        InvoiceAccounting.postPayrollJournal(parent.owner.group11Base, callback6 ->
        InvoiceAccounting.postInvoices(parent.owner.group12Base, callback7 ->
		{
			// The success message and the single refresh come only from the innermost callback,
			// after the seventh call here hands control on.
			Dialogs.showInfo(Messages.get("completadoConExito"));
			parent.owner.refresh();
		}, item), item), item), item, false), item, true), item)
		, this.item);
	}
}
