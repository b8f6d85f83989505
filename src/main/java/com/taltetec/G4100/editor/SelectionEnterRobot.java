/*
 * Point callback for the scanner host. A chosen reference is written as "=" plus its range text
 * into the article field, loaded, and confirmed with a synthetic Enter; any other object clears
 * the field.
 */
package com.taltetec.G4100.editor;

import com.taltetec.G4100.datetime.ReferenceValue;

class SelectionEnterRobot extends com.taltetec.G4100.support.callbacks.PointHandler{

    final ScannerHost owner;

    SelectionEnterRobot(ScannerHost owner){

        this.owner=owner;

    }

    @Override
    public void handle(Object object,java.awt.Point location)
    {
        if(object instanceof ReferenceValue) {
            // For example, a reference whose range text is 123 becomes "=123".
            owner.editor.form.articleField.setText("="+((ReferenceValue)object).getRange().asText());
            owner.editor.form.articleField.focus();
            owner.editor.loadArticle();
            try {
                // Robot posts a real Enter press and release to whichever component holds focus
                // when they arrive, relying on the focus request above.
                java.awt.Robot robot=new java.awt.Robot();
                robot.keyPress(java.awt.event.KeyEvent.VK_ENTER);
                robot.keyRelease(java.awt.event.KeyEvent.VK_ENTER);
            } catch (java.awt.AWTException e) {
                // If the Robot cannot be created, the trace is printed and the loaded article
                // remains without the Enter.
                e.printStackTrace();
            }
        }
        else
            owner.editor.form.articleField.setText("");
    }

}
