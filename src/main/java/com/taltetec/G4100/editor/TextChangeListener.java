package com.taltetec.G4100.editor;

class TextChangeListener implements javax.swing.event.DocumentListener {

    final LineEditor2 owner;

    TextChangeListener(LineEditor2 owner) {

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
     * Any edit to the text marks the article as not loaded, clears the article description and recomputes
     * the theoretical quantity.
     */
    private void resetState()
    {
        owner.articleLoaded=false;
        owner.form.notesField.setText("");
        owner.updateTheoreticalQty();
    }


}
