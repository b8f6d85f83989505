/*
 * Imports files on a background thread and adds each imported item as a line of the ticket, linked
 * to the editor's current line. FileImporter reports to the progress dialog while it imports. The
 * dialog is then reset, each line is inserted, and for person sources the document is linked back.
 * Finally the dialog closes and the editor reloads. Editor state is reached through owner.owner.
 */
package com.taltetec.G4100.editor;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.a.accountdigits.FileImporter;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.DocumentEntity;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.dialog.ProgressDialog;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

class FileImportThread extends Thread {
    final ProgressDialog progress;
    final List files;
    final ImportDropHandler owner;

    /**
     * The string becomes the thread's name.
     */
    FileImportThread(ImportDropHandler owner, String string, List files, ProgressDialog progress) {
        super(string);
        this.owner = owner;
        this.files = files;

        this.progress = progress;
    }

    @Override
    public void run() {
        // The list is converted to a File array, so every element must be a File.
        Vector items = FileImporter.importFiles((File[]) files.toArray(new File[0]), progress);
        // Progress is reset after the import finishes and before the lines are inserted.
        progress.setProgress(0);
        Iterator sI = items.iterator();
        int inserted = 0;
        while (sI.hasNext()) {
            Vector campos = new Vector();
            Vector valores = new Vector();
            LongValue sitem = (LongValue) sI.next();
            campos.add(owner.target.column);
            valores.add(owner.owner.currentLine);
            // The second FilterCondition in the editor's items names the column that takes each
            // imported key.
            campos.add(((FilterCondition) owner.owner.items.elementAt(1)).column);
            valores.add(sitem);
            if (owner.owner.isParentTarget) {
                campos.add(owner.owner.ticket.getFirstItem());
                // The position is the model's row count plus one, plus the lines already inserted by
                // this loop. For example, 3 rows give 4, then 5.
                valores.add(new IntValue(owner.owner.model.getRows().size() + 1 + inserted++));
            }
            DatabaseSession.getInstance().firstRecord(owner.owner.ticket, campos, valores, false);

            // imported documents of a person also get linked back to the selected line
            if (((ListField) owner.target.column).getSource() instanceof PersonaTable) {
                Vector camposp = new Vector();
                camposp.add(DocumentEntity.getInstance().getItem(7));
                Vector valoresp = new Vector();
                valoresp.add(owner.owner.currentLine);
                DatabaseSession.getInstance()
                        .updateLinks(DocumentEntity.getInstance(), sitem, camposp, valoresp);
            }
        }
        // The dialog closes before the editor reloads. The reload works as in DropHandler:
        // afterChange for a single target, otherwise the current line is reselected.
        progress.close();
        if (owner.owner.singleTarget)
            owner.owner.afterChange.actionPerformed(null);
        else
            owner.owner.selectLine(owner.owner.currentLine);
    }
}
