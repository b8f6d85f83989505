/*
 * Swing action that the editor registers for F6; firing it calls that editor's `save`, the same as
 * the save button.
 */
package com.taltetec.G4100.layout.editor2;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SaveAction extends AbstractAction {
    final LayoutEditorPanel editor;

    SaveAction(LayoutEditorPanel editor) {
        this.editor = editor;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        this.editor.save();
    }
}
