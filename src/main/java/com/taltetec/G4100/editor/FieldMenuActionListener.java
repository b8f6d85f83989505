package com.taltetec.G4100.editor;

import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.support.callbacks.PointHandler;

import java.awt.AWTException;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.KeyEvent;

/**
 * Although it takes a FieldMenu, it writes to the lineFields code field, just as
 * LineMenuActionListener does.
 */
class FieldMenuActionListener extends PointHandler {

    final FieldMenu owner;

    FieldMenuActionListener(FieldMenu owner) {
        this.owner = owner;
    }

    @Override
    public void handle(Object source, Point p) {

        if (source instanceof ReferenceValue) {
            owner.owner.lineFields.codeField.setText("=" + ((ReferenceValue) source).getRange().asText());
            owner.owner.lineFields.codeField.focus();
            owner.owner.loadSelectedArticle();

            // Simulate Enter to confirm the selected code
            Robot robot;
            try {

                robot = new Robot();

                // Robot keys reach the focused component, hence focus() first; if Robot creation
                // fails, the code stays set but unconfirmed.
                robot.keyPress(KeyEvent.VK_ENTER);
                robot.keyRelease(KeyEvent.VK_ENTER);
            } catch (AWTException e) {
                e.printStackTrace();
            }
        } else {
            owner.owner.lineFields.codeField.setText("");
        }

    }

}
