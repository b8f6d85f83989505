/*
 * Receives the item picked from PopupMenuHost's menu. For a ReferenceValue, it writes "=" plus the
 * range text into the editor's article field, activates the field, loads the article, and then
 * sends a real Enter press and release with java.awt.Robot, so the field's own Enter handling runs
 * as if the user typed it.
 */
package com.taltetec.G4100.editor;

import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.support.callbacks.PointHandler;

import java.awt.AWTException;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.KeyEvent;

/**
 * Fills the article field from the selected ReferenceValue's range and submits it.
 */
class PopupMenuCallback extends PointHandler {
    final PopupMenuHost owner;

    PopupMenuCallback(PopupMenuHost owner) {
        this.owner = owner;
    }

    @Override
    public void handle(Object object, Point point) {
        if (object instanceof ReferenceValue) {
            owner.editor.form.articleField.setText("=" + ((ReferenceValue) object).getRange().asText());
            owner.editor.form.articleField.activate();
            owner.editor.loadArticle();

            try {
                // Robot sends its Enter to whichever component has keyboard focus when the events
                // arrive.
                Robot robot = new Robot();
                robot.keyPress(KeyEvent.VK_ENTER);
                robot.keyRelease(KeyEvent.VK_ENTER);
            } catch (AWTException e) {
                e.printStackTrace();
            }
        } else {
            // Any other selection clears the article field.
            owner.editor.form.articleField.setText("");
        }
    }


}
