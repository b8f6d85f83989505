/*
 * Handles drops onto a ListEditor column that add new link rows. When the ticket is
 * UnionDocumentos and the target is its item 1, a List of files is imported on a FileImportThread
 * while a ProgressDialog is shown. An ImageTransferable of record ids instead inserts one row per
 * id: the target column gets the current line and the owner's second column gets the id, plus a
 * running position when isParentTarget is set. The same getPageSize() and current-line guards as
 * FieldChangeHandler come first.
 */
package com.taltetec.G4100.editor;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.transfer.ImageTransferable;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.tables.UnionDocumentos;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.app.text.Messages;

import java.awt.Point;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

class ImportDropHandler extends PointHandler {
    final FilterCondition target;
    final ListEditor owner;
    
    ImportDropHandler(ListEditor owner, FilterCondition target) {
        this.owner = owner;
        this.target = target;
    }

    @Override
    public void handle(Object value, Point point) {
        if (this.owner.ticket.getPageSize() < 4) {
            SpeechUtil.playSound("mal.wav");
            Dialogs.showErrorWithHelp(Messages.get("sinPrivilegios"), 4308);
        } else if (this.owner.currentLine == null) {
            SpeechUtil.playSound("mal.wav");
        } else {
            ProgressDialog progress;
            // Files are imported only when all three conditions hold; any other List, or any value
            // that is neither case, is ignored.
            if (value instanceof List && this.owner.ticket instanceof UnionDocumentos && this.target.equals(new FilterCondition(this.owner.ticket.getItem(1)))) {
                List files = (List) value;
                progress = new ProgressDialog(Messages.get("importando"), false, true);
                // The dialog is shown before the thread starts, and the thread receives this
                // handler, the file list and the dialog.
                progress.showDialog();
                (new FileImportThread(this, "Importando documentos", files, progress)).start();
            } else if (value instanceof ImageTransferable) {
                ImageTransferable transferable = (ImageTransferable) value;
                Iterator iterator = transferable.items.iterator();
                int position = this.owner.model.getRows().size();

                while (iterator.hasNext()) {
                    LongValue record = (LongValue) iterator.next();
                    // Columns and values are built anew for each dropped id, so every insert is
                    // independent of the others.
                    Vector columns = new Vector();
                    Vector values = new Vector();
                    columns.add(this.target.column);
                    values.add(this.owner.currentLine);
                    // The owner's second item is cast to FilterCondition, and its column receives
                    // the dropped record id.
                    columns.add(((FilterCondition) this.owner.items.elementAt(1)).column);
                    values.add(record);
                    if (this.owner.isParentTarget) {
                        columns.add(this.owner.ticket.getFirstItem());
                        // Position comes from the model's row count at drop time, e.g. 3 existing
                        // rows gives 4, then 5 for the next dropped record.
                        values.add(new IntValue(++position));
                    }

                    // One insert per dropped id; unlike FieldChangeHandler there is no
                    // confirmation step.
                    DatabaseSession.getInstance().firstRecord(this.owner.ticket, columns, values, false);
                }

                // After all inserts, the owner is refreshed once, through afterChange for a
                // single-target owner and through canMove otherwise.
                if (this.owner.singleTarget) {
                    this.owner.afterChange.actionPerformed(null);
                } else {
                    this.owner.canMove(this.owner.currentLine);
                }
            }
        }

    }
}
