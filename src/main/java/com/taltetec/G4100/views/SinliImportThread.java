package com.taltetec.G4100.views;

import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.sync.DocumentExchange;

import java.io.File;
import javax.swing.SwingUtilities;

/**
 * Imports a SINLI shipment file (INENVIO) as a purchase delivery note, in the default purchase
 * series, and opens it.
 */
class SinliImportThread extends PurchaseFileImportThread
{
    SinliImportThread(DocumentDetailPanel owner, String name, File file, ProgressDialog progress)
    {
        super(owner, name, file, progress);
    }

    @Override
    boolean importText(String text)
    {
        LongValue document = DocumentExchange.importShipment(text, null, true);
        if (document == null) return false;
        SwingUtilities.invokeLater(() -> owner.openRecord(document));
        return true;
    }
}
