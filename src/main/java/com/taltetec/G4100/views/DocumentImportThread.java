/*
 * Runs the file import off the calling thread. It passes the dropped list as a File array,
 * together with the progress dialog so the importer can report progress to it.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.a.accountdigits.FileImporter;
import com.taltetec.G4100.dialog.ProgressDialog;

import java.io.File;
import java.util.List;

class DocumentImportThread extends Thread
{
    final DocumentDropListener owner;
    final List files;
    final ProgressDialog progress;

    DocumentImportThread(DocumentDropListener owner, String name, List files, ProgressDialog progress)
    {
        super(name);

        this.owner = owner;

        this.files = files;

        this.progress = progress;
    }

    @Override
    public void run()
    {
        // The finally block closes the dialog and refreshes the owner's panel even when the import
        // throws, so a failed import does not leave the dialog open.
        try
        {
            FileImporter.importFiles((File[])files.toArray(new File[0]), progress);
        }
        finally
        {
            progress.close();

            owner.panel.refresh();
        }
    }
}
