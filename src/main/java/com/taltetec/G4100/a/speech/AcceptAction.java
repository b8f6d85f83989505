/*
 * Marks the recording accepted, then stops and closes SpeechUtil's shared microphone line.
 */
package com.taltetec.G4100.a.speech;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class AcceptAction extends AbstractAction {
    @Override
    public void actionPerformed(ActionEvent e) {
        SpeechUtil.accepted = true;
        SpeechUtil.micLine.stop();
        SpeechUtil.micLine.close();
    }
}
