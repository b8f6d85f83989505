package com.taltetec.G4100.editor;

class EnterKeyListener extends java.awt.event.KeyAdapter {

    final LineEditor2 owner;

    EnterKeyListener(LineEditor2 owner){

        this.owner=owner;

    }

    public void keyPressed(java.awt.event.KeyEvent event)
    {
        // Plain Enter moves focus to the next field; Ctrl+Enter, or Enter on the quantity field,
        // tries to save instead.
        if(event.getKeyCode()==java.awt.event.KeyEvent.VK_ENTER)
            if (!event.isControlDown() && !event.getSource().equals(owner.form.quantityField.getInput().getComponent())) {
                ((javax.swing.JComponent) event.getSource()).transferFocus();
            }
            else {
                owner.canSave();
            }
    }

}
