/*
 * Handles the popup choice for a RecordSearchPanel. A ReferenceValue goes to setValue2 and its key
 * to selectRecord, the picker is cleared and a synthetic Enter is sent via java.awt.Robot. Any
 * other result only clears the picker.
 */
package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.support.callbacks.PointHandler;

import java.awt.AWTException;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.KeyEvent;

/** Handles a suggestion chosen from the type-ahead popup. */
class TypeAheadCallback extends PointHandler {
    final TypeAheadKeyListener owner;

    TypeAheadCallback(TypeAheadKeyListener listener) {
        this.owner = listener;
    }

    @Override
    public void handle(Object result, Point point) {
        if (result instanceof ReferenceValue) {
            owner.owner.setValue2((ReferenceValue) result);
            owner.owner.selectRecord(((ReferenceValue) result).getKey());
            owner.owner.clearPicker();
            try {
                // If Robot creation fails, the stack trace is printed and the Enter is skipped,
                // but the value has already been applied.
                Robot robot = new Robot();
                robot.keyPress(KeyEvent.VK_ENTER);
                robot.keyRelease(KeyEvent.VK_ENTER);
            } catch (AWTException ex) {
                ex.printStackTrace();
            }
        } else {
            owner.owner.clearPicker();
        }
    }
}
