/*
 * Re-renders the rich editor whenever the HTML source text changes: each insert, remove or
 * attribute event reads the whole source pane and passes it to setHtml, discarding any parsing or
 * loading exception.
 */
package com.taltetec.G4100.ui.panels;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class SourceToEditorListener implements DocumentListener {

    final RichTextEditor editor;

    SourceToEditorListener(RichTextEditor editor) {
        this.editor = editor;
    }
    
    @Override
    public void insertUpdate(DocumentEvent e) {
        pullFromSource();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        pullFromSource();
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        pullFromSource();
    }

    private void pullFromSource() {
        try {
            editor.setHtml(editor.sourcePane.getContent());
        } catch (Exception ignored) {
            // Ignored.
        }
    }

}
