/*
 * Receives the item chosen in the popup that SearchTypeAheadListener opens. A ReferenceValue is
 * set on the SearchPanel, then its key is set; the code box is refocused and a synthetic Enter is
 * sent through java.awt.Robot.
 */
package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.support.callbacks.PointHandler;

import java.awt.AWTException;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.KeyEvent;

/** Applies a suggestion chosen from the type-ahead popup. */
class SearchTypeAheadCallback extends PointHandler {
    final SearchTypeAheadListener owner;

    SearchTypeAheadCallback(SearchTypeAheadListener listener) {
        this.owner = listener;
    }

    @Override
    public void handle(Object result, Point point) {
        if (result instanceof ReferenceValue) {
            owner.owner.setValue((ReferenceValue) result);
            owner.owner.setValue(((ReferenceValue) result).getKey());
            owner.owner.codeField.focusField();
            try {
                // The Enter goes to the focused component, hence the focusField call first; if
                // Robot creation fails, the trace is printed and no Enter is sent.
                Robot robot = new Robot();
                robot.keyPress(KeyEvent.VK_ENTER);
                robot.keyRelease(KeyEvent.VK_ENTER);
            } catch (AWTException ex) {
                ex.printStackTrace();
            }
        }
    }
}
