/*
 * Key listener that handles only Shift+F1 on a text field panel. It records to a new temporary
 * .wav file, and the callback given to SpeechUtil.recordAudio transcribes the file, appends the
 * text and deletes the file. TextFieldPanel.resetKeyListeners installs it as the only key
 * listener, so Enter no longer moves focus.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.app.access.TranscriptionClient;
import com.taltetec.G4100.a.speech.SpeechUtil;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;

class MaskedTextFieldDictationKeyListener extends KeyAdapter {
    final TextFieldPanel panel;

    MaskedTextFieldDictationKeyListener(TextFieldPanel textFieldPanel) {
        this.panel = textFieldPanel;

        super();
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // Shift+F1 records audio and appends its transcription
        if (e.getKeyCode() == KeyEvent.VK_F1 && e.isShiftDown()) {
            final File file = FileDialogs.createTempFile("mirco", ".wav");

            // The current text is read inside the callback, so anything typed while recording
            // stays ahead of the transcription.
            SpeechUtil.recordAudio(file, event -> {
                String transcription = TranscriptionClient.transcribeFile(file);
                panel.setText7(panel.getText5() + transcription);
                file.delete();
            });
        }
    }
}
