/*
 * Runs on its own thread and calls CashBoxOperations.createCollectionsFromInvoice, with a null
 * second argument, for each LongValue id, resetting the progress dialog after each one.
 */
package com.taltetec.G4100.report;

import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.app.text.Messages;

import java.awt.event.ActionListener;
import java.util.Vector;

class ItemProcessingThread extends Thread {
	final Vector items;
	final ProgressDialog progress;
	final ActionListener onDone;

	ItemProcessingThread(String name, Vector items, ProgressDialog progress, ActionListener onDone) {
		super(name);
		this.items = items;
		this.progress = progress;
		this.onDone = onDone;
	}

	@Override
	public void run() {
		for (LongValue itemId : (Vector<LongValue>) items) {
			CashBoxOperations.createCollectionsFromInvoice(itemId, null);
			progress.reset();
		}
		progress.close();
		// The success message shows even when a callback is given, and it shows before that
		// callback runs.
		Dialogs.showInfo(Messages.get("completadoConExito"));
		if (onDone != null)
			onDone.actionPerformed(null);
	}
}
