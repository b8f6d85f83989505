package com.taltetec.G4100.editor;

class ControlEnterListener2 extends java.awt.event.KeyAdapter {

    final LineEditor2 owner;

    ControlEnterListener2(LineEditor2 owner){

        this.owner=owner;

    }

    public void keyPressed(java.awt.event.KeyEvent event)
    {
        // Ctrl+Enter tries to save; Shift+Tab moves focus back from the notes area, whatever the event
        // source.
        if(event.getKeyCode()==java.awt.event.KeyEvent.VK_ENTER && event.isControlDown())
            owner.canSave();
        if(event.getKeyCode()==java.awt.event.KeyEvent.VK_TAB && event.isShiftDown())
            owner.form.notesArea.getComponent().transferFocusBackward();
    }

}
