package com.taltetec.G4100.editor;

class ResetTextListener implements javax.swing.event.DocumentListener {

    final SaleLineEditor owner;

    ResetTextListener(SaleLineEditor owner) {

        this.owner = owner;

    }

    public void insertUpdate(javax.swing.event.DocumentEvent documentEvent) {
        resetState();
    }

    public void removeUpdate(javax.swing.event.DocumentEvent documentEvent) {
        resetState();
    }

    public void changedUpdate(javax.swing.event.DocumentEvent documentEvent) {
        resetState();
    }

    /**
     * Edits clear the loaded flag and the article description; unlike the other editors, the quantity is
     * not recomputed.
     */
    private void resetState()
    {
        owner.loaded=false;
        owner.lineFields.notesField.setText("");
    }


}
