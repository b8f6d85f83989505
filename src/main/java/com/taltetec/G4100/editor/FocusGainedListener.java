package com.taltetec.G4100.editor;

class FocusGainedListener extends java.awt.event.FocusAdapter {

    final LineEditor2 owner;

    FocusGainedListener(LineEditor2 owner){

        this.owner=owner;

    }

    public void focusGained(java.awt.event.FocusEvent event)
    {
        // Focus is passed on to the first component of the selection panel.
        owner.form.lineTable.getSelectionPanel().focusFirst();
    }

}
