package com.taltetec.G4100.views;

import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.sync.DocumentExchange;

import java.io.File;
import javax.swing.SwingUtilities;

/**
 * Imports a SINLI stationery entry note (INENTPAP) as a purchase delivery note, in the default purchase
 * series, and opens it.
 */
class SinliStationeryImportThread extends PurchaseFileImportThread
{
    SinliStationeryImportThread(DocumentDetailPanel owner, String name, File file, ProgressDialog progress)
    {
        super(owner, name, file, progress);
    }

    @Override
    boolean importText(String text)
    {
        LongValue document = DocumentExchange.importEntryNote(text, null, true);
        if (document == null) return false;
        SwingUtilities.invokeLater(() -> owner.openRecord(document));
        return true;
    }
}
