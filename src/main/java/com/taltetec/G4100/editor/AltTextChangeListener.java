/*
 * Document listener for the sales editor whose three callbacks all run the same reset, so any edit
 * invalidates the state derived from the previous text.
 */
package com.taltetec.G4100.editor;

class AltTextChangeListener implements javax.swing.event.DocumentListener {

    final SalesLineEditor owner;

    AltTextChangeListener(SalesLineEditor owner) {

        this.owner = owner;

    }

    /**
     * Because every callback delegates, the reset also runs on attribute-only changes that leave
     * the text as it was.
     */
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
     * Any edit clears the editing flag and the article description, then recomputes the theoretical
     * quantity.
     */
    private void resetState()
    {
        owner.editing=false;
        owner.form.notesField.setText("");
        owner.updateTheoreticalQty();
    }


}
