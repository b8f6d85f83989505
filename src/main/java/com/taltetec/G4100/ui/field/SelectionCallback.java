/*
 * Receives the entry picked in the suggestion popup opened by LetterKeyListener. A ReferenceValue
 * puts its code into the cell, resets the cell and injects an Enter keystroke; any other pick
 * clears the cell.
 */
package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.support.callbacks.PointHandler;

import java.awt.AWTException;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.KeyEvent;

class SelectionCallback extends PointHandler {
    final LetterKeyListener parent;

    SelectionCallback(LetterKeyListener parent) {
        this.parent = parent;
    }

    @Override
    public void handle(final Object o, Point at) {
        if (o instanceof ReferenceValue) {
            parent.owner.getInput().setText7(((ReferenceValue) o).getRange().getCode());
            // Called after the code is written, so the reset acts on a cell that already holds the
            // chosen code.
            parent.owner.reset();

            // Simulate Enter so the chosen entry is confirmed
            try {
                // Enter goes to the focused component, so its handlers confirm the chosen code as
                // if the user had pressed the key.
                Robot robot = new Robot();
                robot.keyPress(KeyEvent.VK_ENTER);
                robot.keyRelease(KeyEvent.VK_ENTER);
            } catch (AWTException e) {
                e.printStackTrace();
            }
        } else {
            parent.owner.clear2();
        }
    }
}
