/*
 * Inserts dropped items as new lines of the editor's ticket, each linked to the editor's current
 * line. Each dropped LongValue becomes one record written through firstRecord. The editor then
 * reloads, either through afterChange or by reselecting the current line.
 */
package com.taltetec.G4100.editor;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.transfer.ImageTransferable;
import com.taltetec.G4100.dialog.Dialogs;

import java.awt.Point;
import java.util.Iterator;
import java.util.Vector;

class DropHandler extends PointHandler {
    final ListEditor parent;
    /**
     * Its column receives the current line's key, and lineItem receives the dropped value.
     */
    final FilterCondition item;
    final Field lineItem;

    DropHandler(ListEditor parent, FilterCondition item, Field litem) {
        this.parent = parent;
        this.item = item;
        this.lineItem = litem;
    }

    /**
     * The drop point is not used.
     */
    @Override
    public void handle(Object i, Point p) {
        // A ticket page size below 4 rejects the whole drop with a sound and the sinPrivilegios
        // help dialog before anything is inserted.
        if (parent.ticket.getPageSize() < 4) {
            SpeechUtil.playSound("mal.wav");
            Dialogs.showErrorWithHelp(Messages.get("sinPrivilegios"), 4308);
            return;
        }
        if (parent.currentLine != null) {
            // The dropped object must be an ImageTransferable whose items are LongValues, or the
            // casts fail.
            Vector files = ((ImageTransferable) i).items;
            Iterator sI = files.iterator();
            int position = parent.model.getRows().size();
            while (sI.hasNext()) {
                Vector campos = new Vector();
                Vector valores = new Vector();
                LongValue object = (LongValue) sI.next();
                campos.add(item.column);
                valores.add(parent.currentLine);
                campos.add(lineItem);
                valores.add(object);
                if (parent.isParentTarget) {
                    campos.add(parent.ticket.getFirstItem());
                    // Each new line gets the next position after the model's rows. For
                    // example, 3 rows give 4, then 5.
                    valores.add(new IntValue(++position));
                }
                DatabaseSession.getInstance().firstRecord(parent.ticket, campos, valores, false);
            }
            // After all inserts, a single-target editor hands off to afterChange; otherwise,
            // reselecting the current line reloads its lines.
            if (parent.singleTarget)
                parent.afterChange.actionPerformed(null);
            else
                parent.selectLine(parent.currentLine);
        } else
            SpeechUtil.playSound("mal.wav");
    }
}
