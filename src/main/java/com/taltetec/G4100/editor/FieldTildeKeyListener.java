/*
 * Releasing a key whose character is U+001D appends "~" to the lot field of LineEditor2,
 * rebuilding the value from the field's current text.
 */
package com.taltetec.G4100.editor;

class FieldTildeKeyListener extends java.awt.event.KeyAdapter {

    final LineEditor2 owner;

    FieldTildeKeyListener(LineEditor2 owner){

        this.owner=owner;

    }

    public void keyReleased(java.awt.event.KeyEvent event)
    {
        if(event.getKeyChar()=='\u001D')
            owner.form.lotField.getComponent().setText(owner.form.lotField.getText()+"~");
    }

}
