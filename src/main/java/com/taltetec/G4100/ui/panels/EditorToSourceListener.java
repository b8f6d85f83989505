/*
 * Mirrors each change to the editor's HTML document into the source text pane: every insert,
 * remove or attribute event serialises the whole editor content with getHtml and writes it to
 * sourcePane, discarding any exception.
 */
package com.taltetec.G4100.ui.panels;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class EditorToSourceListener implements DocumentListener {

    final RichTextEditor editor;

    EditorToSourceListener(RichTextEditor editor) {
        this.editor = editor;
    }
    
    @Override
    public void insertUpdate(DocumentEvent e) {
        pushToSource();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        pushToSource();
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        pushToSource();
    }

    private void pushToSource() {
        try {
            editor.sourcePane.setContent(editor.getHtml());
        } catch (Exception ignored) {
            // Ignored.
        }
    }
}
