/*
 * Reads a file on a background thread, imports its text and then either opens a listing of the
 * owner's table or reports that the file type looks wrong. The progress dialog passed in is closed
 * once the import returns, before either outcome is shown. The table passed as config is used for
 * its key item and must also be a Section for the listing.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.sync.DocumentExchange;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;

import java.io.File;
import java.util.Vector;

/**
 * Thread that imports a file.
 */
class FileLoadThread extends Thread
{
    final File file;
    final ProgressDialog progress;
    final AttachmentBaseTable config;
    final ArticuloPanel owner;

    /**
     * Constructor.
     * @param name Thread name.
     * @param file File.
     * @param progress ProgressDialog.
     * @param config Table.
     */

    FileLoadThread(ArticuloPanel owner, String name, File file, ProgressDialog progress,
                          AttachmentBaseTable config)
    {
        super(name);
        this.owner = owner;
        this.file = file;
        this.progress = progress;
        this.config = config;
    }

    @Override
    public void run()
    {
        // Imports the file.
        Vector data = DocumentExchange.importBooks(FileDialogs.readTextDefault(file));

        // Closing before the branch dismisses the dialog on both success and failure, so an error
        // dialog never appears behind it.
        progress.close();

        // A null result from importBooks is treated as a file of the wrong type.
        if (data != null) {
            Vector conditions = new Vector<FilterNode>();
            // One filter node pairs a condition on the table's key item with the imported values,
            // and the listing is given that single node.
            conditions.add(new FilterNode(
                new FilterCondition(config.getKeyItem()), data));
            // The cast throws ClassCastException if config is not also a Section.
            MenuActions.showListing((Section) config, conditions);
        } else {
            // The message is filled with the localised word for file as its only argument.
            Dialogs.showError(Messages.format("elTipoDe1NoPareceCorrecto",
                new String[] { Messages.get("fichero") }));
        }
    }
}
