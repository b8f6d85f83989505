/*
 * Releasing a key whose character is U+001D appends "~" to the article field of LineEditor2,
 * writing the current text plus the tilde back to its component.
 */
package com.taltetec.G4100.editor;

class TildeKeyListener2 extends java.awt.event.KeyAdapter {

    final LineEditor2 owner;

    TildeKeyListener2(LineEditor2 owner){

        this.owner=owner;

    }

    public void keyReleased(java.awt.event.KeyEvent event)
    {
        if(event.getKeyChar()=='\u001D')
            owner.form.articleField.getComponent().setText(owner.form.articleField.getText()+"~");
    }

}
