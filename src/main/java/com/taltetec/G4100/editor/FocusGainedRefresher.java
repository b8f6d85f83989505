package com.taltetec.G4100.editor;

class FocusGainedRefresher extends java.awt.event.FocusAdapter {

    final SaleLineEditor owner;

    FocusGainedRefresher(SaleLineEditor owner){

        this.owner=owner;

    }

    public void focusGained(java.awt.event.FocusEvent event)
    {
        // Focus is passed on to the first component of the selection panel.
        owner.lineFields.lineTable.getSelectionPanel().focusFirst();
    }

}
