/*
 * Handles a click on a transferred item for a ContextMenu. A positive id in the first payload item
 * opens that record. A zero or negative id refreshes links and writes the selection's current
 * value into the first matching field of the menu's actions.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.transfer.ImageTransferable;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TimeOfDay;

class ClickHandler extends PointHandler {

    final ContextMenu owner;

    ClickHandler(ContextMenu owner) { this.owner = owner; }

    @Override
    public void handle(Object t, java.awt.Point p) {
        // Only the first item of the payload is read; a payload that is not an ImageTransferable
        // holding a LongValue throws ClassCastException.
        LongValue selectedID = (LongValue)((ImageTransferable)t).items.firstElement();
        long id = selectedID.getLongValue();
        if (id <= 0) {
            // non-positive ids fill the field matching the selection instead of opening a record
            owner.relinkRecords();
            // Only the first field whose context field equals the selection's anchor field is set,
            // after which the handler returns.
            for (BaseField f : owner.actions) {
                if (f.getContext().field.equals(owner.selection2.anchorField.field)) {
                    // For a check field, the negated id becomes a TimeOfDay appended to the
                    // current value's text. An id of −3600 builds TimeOfDay(3600).
                    if (f.getContext().field instanceof CheckField)
                        f.setValue(new DateTime(owner.selection2.currentValue.asText() + " " + new TimeOfDay((int)(-id)).asText()));
                    else f.setValue(owner.selection2.currentValue);
                    return;
                }
            }
        } else owner.openRecord((LongValue)((ImageTransferable)t).items.firstElement());
    }
}
