/*
 * Handles a drop of record ids onto a ListEditor column that changes a field in bulk. The owner's
 * ticket must pass the getPageSize() check and the owner must have a current line; the user is
 * then asked to confirm. After confirmation, each dropped record gets an updateLinks call that
 * writes the target column, and the owner is refreshed once at the end.
 */
package com.taltetec.G4100.editor;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.transfer.ImageTransferable;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.app.text.Messages;

import java.awt.Point;
import java.util.Iterator;
import java.util.Vector;

class FieldChangeHandler extends PointHandler {
    final FilterCondition target;
    final ListEditor owner;
    
    FieldChangeHandler(ListEditor owner, FilterCondition target) {
        this.owner = owner;
        this.target = target;
    }

    @Override
    public void handle(Object value, Point point) {
        // A getPageSize() below 4 blocks the drop with an error sound and an error that carries
        // help id 4308.
        if (this.owner.ticket.getPageSize() < 4) {
            SpeechUtil.playSound("mal.wav");
            Dialogs.showErrorWithHelp(Messages.get("sinPrivilegios"), 4308);
        } else if (this.owner.currentLine == null) {
            // With no current line the drop is refused with the sound only.
            SpeechUtil.playSound("mal.wav");
        } else {
            ImageTransferable transferable = (ImageTransferable) value;
            // Proceeds only when confirmMessage returns 0; the message gets the column label, the
            // number of dropped items and the ticket name.
            if (Dialogs.confirmMessage(Messages.get("cambiarElCampo1De23", new String[]{this.target.toLabel(), String.valueOf(transferable.items.size()), this.owner.ticket.getName()})) == 0) {
                Vector columns = new Vector();
                columns.add(this.target.column);
                Vector values = new Vector();
                // The value is loaded once, from the column's source section for the current line,
                // and the same value is written to every dropped record.
                values.add(DatabaseSession.getInstance().loadRecord((Section) ((ListField) this.target.column).getSource(), this.owner.currentLine));
                Iterator iterator = transferable.items.iterator();

                while (iterator.hasNext()) {
                    LongValue record = (LongValue) iterator.next();
                    DatabaseSession.getInstance().updateLinks(this.owner.ticket, record, columns, values);
                }

                // A single-target owner is notified through afterChange; otherwise the current
                // line is passed back to canMove.
                if (this.owner.singleTarget) {
                    this.owner.afterChange.actionPerformed(null);
                } else {
                    this.owner.canMove(this.owner.currentLine);
                }
            }
        }

    }
}
