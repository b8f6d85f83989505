package com.taltetec.G4100.editor;

class FocusGainedListener extends java.awt.event.FocusAdapter {

    final LineEditor2 owner;

    FocusGainedListener(LineEditor2 owner){

        this.owner=owner;

    }

    public void focusGained(java.awt.event.FocusEvent event)
    {
        // The whole quantity is selected when the field gains focus.
        owner.form.quantityField.getInput().selectAll();
    }

}
