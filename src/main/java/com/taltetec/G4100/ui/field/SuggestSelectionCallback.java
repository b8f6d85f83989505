/*
 * Applies a suggestion chosen in the popup to the TranslatableTextField behind the creating
 * SuggestKeyAdapter. A Value is stored and the field is refocused through reset; any other element
 * clears the field.
 */
package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.support.callbacks.PointHandler;

import java.awt.AWTException;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.KeyEvent;

/**
 * Aplica al campo el valor elegido entre las sugerencias.
 * El campo owner es el SuggestKeyAdapter que lo crea.
 */
class SuggestSelectionCallback extends PointHandler {

    final SuggestKeyAdapter owner;

    SuggestSelectionCallback(SuggestKeyAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void handle(Object element, Point hint) {
        if (element instanceof Value) {
            owner.owner.setValue2((Value) element);
            // reset moves the focus into the input, so the synthetic Enter below reaches this
            // field.
            owner.owner.reset();

            // A non-null hint makes the callback press and release Enter, confirming the value as
            // if the user had typed it.
            if (hint != null) {
                try {
                    Robot robot = new Robot();

                    robot.keyPress(KeyEvent.VK_ENTER);
                    robot.keyRelease(KeyEvent.VK_ENTER);
                } catch (AWTException awe) {
                    // If the Robot cannot be created, the error is printed and the value stays set
                    // without Enter.
                    awe.printStackTrace();
                }
            }
        } else {
            owner.owner.clear2();
        }
    }
}
