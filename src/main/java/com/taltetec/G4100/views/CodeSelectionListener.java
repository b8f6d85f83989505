package com.taltetec.G4100.views;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.ui.field.EditableCell;

/**
 * Listens to the keys of the code field at the top of a record view: Enter goes to the record of
 * the view's table with the typed code (ContextMenu.loadRecord), and where no record has it a new
 * record starts with that code. A code picked from the letter suggestions is confirmed by the same
 * Enter, which the suggestion list simulates.
 */
class CodeSelectionListener extends KeyAdapter {
    final ContextMenu owner;
    /** The table the code field belongs to, the view's own table. */
    final AttachmentBaseTable source;

    CodeSelectionListener(ContextMenu owner, AttachmentBaseTable source) {
        this.owner = owner;
        this.source = source;
    }

    @Override
    public void keyPressed(KeyEvent event) {
        // Ctrl+Enter is left to the window's save binding. The code field is the view's first
        // field (actions[0]); readValue applies the code mask before the code is read.
        if (event.getKeyCode() == KeyEvent.VK_ENTER && !event.isControlDown()) {
            owner.loadRecord(((EditableCell) owner.actions.firstElement()).readValue());
        }
    }
}
