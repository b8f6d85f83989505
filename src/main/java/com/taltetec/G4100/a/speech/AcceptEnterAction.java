/*
 * Sets SpeechUtil's accepted flag, then stops and closes the shared microphone line, ending the
 * capture.
 */
package com.taltetec.G4100.a.speech;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class AcceptEnterAction extends AbstractAction {
    @Override
    public void actionPerformed(ActionEvent e) {
        SpeechUtil.accepted = true;
        SpeechUtil.micLine.stop();
        SpeechUtil.micLine.close();
    }
}
