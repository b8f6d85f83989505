package com.taltetec.G4100.editor;

import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.support.callbacks.PointHandler;

import java.awt.AWTException;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.KeyEvent;

/**
 * Fills the manufacturing line form's article field from the article picked in the suggestions
 * that ArticleFocusListener opens, loads it and confirms it with a synthetic Enter.
 */
class FieldMenuActionListener extends PointHandler {

    final ArticleFocusListener owner;

    FieldMenuActionListener(ArticleFocusListener owner) {
        this.owner = owner;
    }

    @Override
    public void handle(Object source, Point p) {

        if (source instanceof ReferenceValue) {
            owner.owner.lineForm.articleField.setText("=" + ((ReferenceValue) source).getRange().asText());
            owner.owner.lineForm.articleField.focus();
            owner.owner.loadArticleFromCode();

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
            owner.owner.lineForm.articleField.setText("");
        }

    }

}
