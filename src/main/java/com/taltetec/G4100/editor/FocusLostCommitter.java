/*
 * On focus loss, an article with a positive id that fails validation resets the lot field, with
 * the alert sound only if the field held text. The theoretical quantity is recomputed every time.
 */
package com.taltetec.G4100.editor;

class FocusLostCommitter extends java.awt.event.FocusAdapter {

    final LineEditor2 owner;

    FocusLostCommitter(LineEditor2 owner) {

        this.owner = owner;

    }

    public void focusLost(java.awt.event.FocusEvent event) {

        if(owner.articleId!=null && owner.articleId.getValue5()>0 && !owner.validateArticle()) {

            if(owner.form.lotField.getText().length()>0)
                com.taltetec.G4100.a.speech.SpeechUtil.playSound("mal.wav");

            owner.form.lotField.reset();

        }

        owner.updateTheoreticalQty();

    }
}
