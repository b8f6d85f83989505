package com.taltetec.G4100.editor;

class EnterNavigationListener extends java.awt.event.KeyAdapter {

    final SaleLineEditor owner;

    EnterNavigationListener(SaleLineEditor owner){

        this.owner=owner;

    }

    public void keyPressed(java.awt.event.KeyEvent event)
    {
        // Plain Enter outside the search fields navigates; Ctrl+Enter, or Enter in a search field,
        // tries to save.
        if(event.getKeyCode()==java.awt.event.KeyEvent.VK_ENTER)
            if (!event.isControlDown() && !owner.searchFields.contains(event.getSource())) {
                if (event.getSource().equals(owner.lineFields.quantityField.getComponent())) {
                    // An empty quantity keeps focus, so Enter cannot skip past it.
                    if (owner.lineFields.quantityField.getText().length() > 0) {
                        owner.lineFields.quantityField.getComponent().transferFocus();
                    }
                }
                else
                if (event.getSource().equals(owner.lineFields.lineTable.getSelectionPanel().getComponent())) {
                    // From the selection panel, focus goes to the first field whose flag is set,
                    // checking finish sets, then lots, then serials; if none is set, focus stays.
                    if(owner.usesFinishSets)
                      owner.lineFields.codeField.focus();
                    else
                        if(owner.usesLots)
                            owner.lineFields.searchField.focus();
                        else
                            if(owner.usesSerials)
                                owner.lineFields.lotField.focus();
                }
                else
                    ((javax.swing.JComponent) event.getSource()).transferFocus();
            }
            else {
                owner.canSave();
            }
    }

}
