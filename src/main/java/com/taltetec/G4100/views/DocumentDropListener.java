/*
 * Reacts to a drop on the document panel. When the dropped data is a List, it shows a progress
 * dialog and passes the files to a background import thread, which closes the dialog and refreshes
 * the panel.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.dialog.ProgressDialog;

import java.awt.Point;
import java.util.List;

class DocumentDropListener extends PointHandler
{
    final DocumentPanel panel;

    DocumentDropListener(DocumentPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void handle(Object data, Point point)
    {
        // Any other kind of dropped data is ignored and nothing is shown.
        if (data instanceof List files)
        {
            var progress = new ProgressDialog(Messages.get("importando"), false, true);

            progress.showDialog();
            new DocumentImportThread(this, "Importando documentos", files, progress).start();
        }
    }

}
