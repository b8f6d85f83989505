package com.taltetec.G4100.editor;

class TildeAppendListener extends java.awt.event.KeyAdapter {

    final SaleLineEditor owner;

    TildeAppendListener(SaleLineEditor owner){

        this.owner=owner;

    }

    public void keyReleased(java.awt.event.KeyEvent event)
    {
        // Releasing the U+001D control character appends a visible "~" to the article field.
        if(event.getKeyChar()=='\u001D')
            owner.lineFields.articleField.getComponent().setText(owner.lineFields.articleField.getText()+"~");
    }

}
