/*
 * When a field loses focus and the sales line is loaded but its lot code does not parse, the lot
 * field is reset, with the alert sound only if it held text. The theoretical quantity is
 * recomputed after every focus loss.
 */
package com.taltetec.G4100.editor;

class AltFocusLostCommitter extends java.awt.event.FocusAdapter {

    final SalesLineEditor owner;

    AltFocusLostCommitter(SalesLineEditor owner) {

        this.owner = owner;

    }

    public void focusLost(java.awt.event.FocusEvent event) {

        if(owner.currentLine3!=null && owner.currentLine3.getValue5()>0 && !owner.parseLotCode()) {

            if(owner.form.lotField.getText().length()>0)
                com.taltetec.G4100.a.speech.SpeechUtil.playSound("mal.wav");

            owner.form.lotField.reset();

        }

        owner.updateTheoreticalQty();

    }
}
