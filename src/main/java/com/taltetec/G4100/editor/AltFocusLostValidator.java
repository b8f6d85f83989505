/*
 * On focus loss, loads the article for the typed code, clears the field when no line results, and
 * recomputes the theoretical quantity.
 */
package com.taltetec.G4100.editor;

class AltFocusLostValidator extends java.awt.event.FocusAdapter {

    final SalesLineEditor owner;

    AltFocusLostValidator(SalesLineEditor owner) {

        this.owner = owner;

    }

    public void focusLost(java.awt.event.FocusEvent event) {

        owner.loadArticle();

        // Skipped during an overlapped search and for the exact text "=0". For example, an
        // unmatched code "ABC" plays the sound and is reset, while an empty field is reset
        // silently.
        if(!owner.overlappedSearch && (owner.currentLine3 == null || owner.currentLine3.getValue5()<=0) && !owner.form.articleField.getText().equals("=0")) {

            if(owner.form.articleField.getText().length()>0)
                com.taltetec.G4100.a.speech.SpeechUtil.playSound("mal.wav");

            owner.form.articleField.reset();

        }

        owner.updateTheoreticalQty();

    }
}
