/*
 * Clears the accepted flag, then stops and closes the microphone line, so the recording gets
 * deleted.
 */
package com.taltetec.G4100.a.speech;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CancelAction extends AbstractAction {
    @Override
    public void actionPerformed(ActionEvent e) {
        SpeechUtil.accepted = false;
        SpeechUtil.micLine.stop();
        SpeechUtil.micLine.close();
    }
}
