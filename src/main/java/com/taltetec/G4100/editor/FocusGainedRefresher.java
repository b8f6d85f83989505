package com.taltetec.G4100.editor;

class FocusGainedRefresher extends java.awt.event.FocusAdapter {

    final SaleLineEditor owner;

    FocusGainedRefresher(SaleLineEditor owner){

        this.owner=owner;

    }

    public void focusGained(java.awt.event.FocusEvent event)
    {
        // The whole quantity is selected when the field gains focus.
        owner.lineFields.quantityField.getEditor().selectAll();
    }

}
