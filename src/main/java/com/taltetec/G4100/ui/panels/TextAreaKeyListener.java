/*
 * Default key listener that the TextAreaPanel constructor attaches. Only Shift+F1 is handled: it
 * records a temporary .wav, and the recording callback transcribes it, appends the text and
 * deletes the file. Enter is left to the text area.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.app.access.TranscriptionClient;
import com.taltetec.G4100.a.speech.SpeechUtil;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;

class TextAreaKeyListener extends KeyAdapter {
    final TextAreaPanel panel;

    TextAreaKeyListener(TextAreaPanel textAreaPanel) {
        this.panel = textAreaPanel;

        super();
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // Shift+F1 records audio and appends its transcription
        if (e.getKeyCode() == KeyEvent.VK_F1 && e.isShiftDown()) {
            final File file = FileDialogs.createTempFile("mirco", ".wav");

            SpeechUtil.recordAudio(file, event -> {
                String transcription = TranscriptionClient.transcribeFile(file);
                panel.setText6(panel.getText4() + transcription);
                file.delete();
            });
        }
    }
}
