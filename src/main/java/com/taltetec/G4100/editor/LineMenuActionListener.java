/*
 * Handles a pick from the suggestions of an ArticleFieldListener. A ReferenceValue fills its
 * owner's article field, focuses it, loads the article and then presses Enter through a Robot; any
 * other source empties the field.
 */
package com.taltetec.G4100.editor;

import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.support.callbacks.PointHandler;

import java.awt.AWTException;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.KeyEvent;

class LineMenuActionListener extends PointHandler {

    final ArticleFieldListener owner;

    LineMenuActionListener(ArticleFieldListener owner) {
        this.owner = owner;
    }

    @Override
    public void handle(Object source, Point p) {

        if (source instanceof ReferenceValue) {
            // The text is "=" followed by the range's text; for example, a range whose text is
            // 1040 becomes "=1040".
            owner.owner.lineFields.articleField.setText("=" + ((ReferenceValue) source).getRange().asText());
            owner.owner.lineFields.articleField.focus();
            owner.owner.loadSelectedArticle();

            // Simulate Enter to confirm the selected code
            Robot robot;
            try {

                robot = new Robot();

                // The press and release go to whichever component has keyboard focus, which the
                // focus call above asks to be the article field.
                robot.keyPress(KeyEvent.VK_ENTER);
                robot.keyRelease(KeyEvent.VK_ENTER);
            } catch (AWTException e) {
                // If no Robot can be made, the trace is printed and the field keeps its text, but
                // no Enter is sent.
                e.printStackTrace();
            }
        } else {
            owner.owner.lineFields.articleField.setText("");
        }

    }

}
