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
                if (event.getSource().equals(owner.lineFields.articleField.getTextComponent())) {
                    // An empty article code keeps focus, so Enter cannot skip past it.
                    if (owner.lineFields.articleField.getText().length() > 0) {
                        owner.lineFields.articleField.getTextComponent().transferFocus();
                    }
                }
                else
                if (event.getSource().equals(owner.lineFields.quantityField.getEditor().getTextComponent())) {
                    // From the quantity, focus goes to the first field whose flag is set,
                    // checking finish sets, then lots, then serials; if none is set, focus stays.
                    if(owner.usesFinishSets)
                      owner.lineFields.finishField.focus();
                    else
                        if(owner.usesLots)
                            owner.lineFields.lotField.focus();
                        else
                            if(owner.usesSerials)
                                owner.lineFields.serialField.focus();
                }
                else
                    ((javax.swing.JComponent) event.getSource()).transferFocus();
            }
            else {
                owner.canSave();
            }
    }

}
