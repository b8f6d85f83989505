package com.taltetec.G4100.views;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.report.FileDialogs;

import java.io.File;
import javax.swing.SwingUtilities;

/**
 * Imports a supplier's document file (SINLI, LiderPapel) into the purchase documents of a
 * DocumentDetailPanel, off the event thread, then closes the progress dialog and opens what was
 * created. Subclasses read the file's text into documents.
 */
abstract class PurchaseFileImportThread extends Thread
{
    final DocumentDetailPanel owner;
    final File file;
    final ProgressDialog progress;

    PurchaseFileImportThread(DocumentDetailPanel owner, String name, File file, ProgressDialog progress)
    {
        super(name);
        this.owner = owner;
        this.file = file;
        this.progress = progress;
    }

    /**
     * Creates the documents the text describes; returns false when the text is not a file of
     * this kind.
     */
    abstract boolean importText(String text);

    @Override
    public void run()
    {
        String text = FileDialogs.readTextDefault(file);
        boolean imported = text != null && importText(text);
        progress.close();
        if (!imported) {
            SwingUtilities.invokeLater(() -> Dialogs.showError(Messages.format("elTipoDe1NoPareceCorrecto",
                new String[] { Messages.get("fichero") })));
        }
    }
}
