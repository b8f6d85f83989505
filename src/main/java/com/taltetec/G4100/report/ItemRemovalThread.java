/*
 * Runs on its own thread and calls CashBoxOperations.createPurchasePayments for each LongValue id
 * in items, resetting the progress dialog after each one.
 */
package com.taltetec.G4100.report;

import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.app.text.Messages;

import java.awt.event.ActionListener;
import java.util.Vector;

class ItemRemovalThread extends Thread {
	final Vector items;
	final ProgressDialog progress;
	final ActionListener onDone;

	ItemRemovalThread(String name, Vector items, ProgressDialog progress, ActionListener onDone) {
		super(name);
		this.items = items;
		this.progress = progress;
		this.onDone = onDone;
	}

	@Override
	public void run() {
		for (LongValue itemId : (Vector<LongValue>) items) {
			CashBoxOperations.createPurchasePayments(itemId);
			progress.reset();
		}
		progress.close();
		// Once the dialog closes, the callback runs with a null event, or a success message shows
		// if there is no callback.
		if (onDone != null)
			onDone.actionPerformed(null);
		else
			Dialogs.showInfo(Messages.get("completadoConExito"));
	}
}
