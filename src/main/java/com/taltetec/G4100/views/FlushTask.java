/*
 * Runs the exporter's availability update in the background with a null first argument and the
 * shared progress dialog, then closes the dialog and refreshes the owning panel.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.catalog.CatalogHandler;
import com.taltetec.G4100.dialog.ProgressDialog;

class FlushTask extends Thread {
    final CatalogHandler exporter;
    final ProgressDialog progress;
    final SupplierPurchasesPanel owner;

    FlushTask(SupplierPurchasesPanel owner, String name, CatalogHandler exporter, ProgressDialog progress) {
        super(name);
        this.owner = owner;
        this.exporter = exporter;
        this.progress = progress;
    }

    @Override
    public void run() {
        exporter.updateAvailability(null, progress);
        progress.close();
        // Runs only after the update returns, so the reload sees its results.
        owner.refresh();
    }
}
