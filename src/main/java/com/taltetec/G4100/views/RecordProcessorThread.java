/*
 * Background thread that calls controller.loadConsumption for each LongValue key in records, in
 * iteration order, resetting the progress dialog after each one. When the list is done, or is
 * empty, it closes the dialog and then asks the controller to refresh its view.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.dialog.ProgressDialog;

import java.util.Iterator;
import java.util.Vector;

class RecordProcessorThread extends Thread {
    private final MigrationPanel controller;
    private final Vector records;
    private final ProgressDialog progress;

    RecordProcessorThread(MigrationPanel controller, String threadName, Vector records, ProgressDialog progress) {
        super(threadName);
        this.controller = controller;
        this.records = records;
        this.progress = progress;
    }

    @Override
    public void run() {
        Iterator<LongValue> it = records.iterator();
        LongValue lLineaActual;
        while (it.hasNext()) {
            lLineaActual = it.next();
            controller.loadConsumption(lLineaActual);
            // Runs once per record, after loadConsumption returns.
            progress.reset();
        }
        progress.close();
        controller.refreshView();
    }
}
