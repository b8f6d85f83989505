/*
 * Key listener that applyMask attaches to the formatted field. Enter moves focus to the next
 * component. Shift+F1 records a temporary .wav, and the recording callback transcribes it, appends
 * the text to the field and deletes the file.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.app.access.TranscriptionClient;
import com.taltetec.G4100.a.speech.SpeechUtil;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;

class MaskedTextFieldKeyListener extends KeyAdapter {
    final TextFieldPanel panel;

    MaskedTextFieldKeyListener(TextFieldPanel textFieldPanel) {
        this.panel = textFieldPanel;

        super();
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // Unlike the plain field's listener, Enter moves focus here even with Ctrl held. applyMask
        // maps the field's own ENTER binding to an object with no action, so this is the only
        // Enter handling.
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            panel.textField().transferFocus();
        } else if (e.getKeyCode() == KeyEvent.VK_F1 && e.isShiftDown()) {
            // Shift+F1 records audio and appends its transcription
            final File file = FileDialogs.createTempFile("mirco", ".wav");

            SpeechUtil.recordAudio(file, event -> {
                String transcription = TranscriptionClient.transcribeFile(file);
                panel.setText7(panel.getText5() + transcription);
                file.delete();
            });
        }
    }
}
