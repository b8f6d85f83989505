/*
 * On focus loss, loads the article for the typed code, resets the article field when no article
 * with a positive id results, and then recomputes the theoretical quantity.
 */
package com.taltetec.G4100.editor;

class FocusLostValidator extends java.awt.event.FocusAdapter {

    final LineEditor2 owner;

    FocusLostValidator(LineEditor2 owner) {

        this.owner = owner;

    }

    public void focusLost(java.awt.event.FocusEvent event) {

        owner.loadArticle();

        // Not applied during an overlapping search or to the exact text "=0"; unmatched non-empty
        // text also plays the alert sound.
        if(!owner.overlappingSearch && (owner.articleId == null || owner.articleId.getValue5()<=0) && !owner.form.articleField.getText().equals("=0")) {

            if(owner.form.articleField.getText().length()>0)
                com.taltetec.G4100.a.speech.SpeechUtil.playSound("mal.wav");

            owner.form.articleField.reset();

        }

        owner.updateTheoreticalQty();

    }
}
