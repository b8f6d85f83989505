/*
 * A worker thread that calls CashBoxOperations.createExpensePayments for each LongValue id in the
 * list and advances the progress dialog after each call. At the end it closes the dialog and calls
 * the completion listener with a null event, or shows a success message when no listener was
 * given.
 */
package com.taltetec.G4100.report;

import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.app.text.Messages;

import java.awt.event.ActionListener;
import java.util.Vector;

class RecordDeleteThread extends Thread {
    final ProgressDialog progress;
    final ActionListener completionListener;
    final Vector items;

    RecordDeleteThread(String name, Vector list, ProgressDialog progressDialog, ActionListener completionListener) {
        super(name);
        this.items = list;
        this.progress = progressDialog;
        this.completionListener = completionListener;
    }

    @Override
    public void run() {
        // The list must hold only LongValue entries; any other element fails the cast partway
        // through the loop.
        for (LongValue id : (Vector<LongValue>) this.items) {
            CashBoxOperations.createExpensePayments(id);
            this.progress.reset();
        }
        this.progress.close();
        if (this.completionListener != null) {
            this.completionListener.actionPerformed(null);
        } else {
            Dialogs.showInfo(Messages.get("completadoConExito"));
        }
    }
}
