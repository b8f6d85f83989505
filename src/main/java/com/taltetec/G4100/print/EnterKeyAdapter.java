package com.taltetec.G4100.print;

import com.taltetec.G4100.ui.field.CodeSearchPanel;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

/**
 * Enter without Ctrl in the last row's search field appends a new row. In any other
 * field it moves focus on. The source must be a JTextField.
 */
class EnterKeyAdapter extends KeyAdapter {
    final PrintPreviewController owner;

    EnterKeyAdapter(PrintPreviewController controller) {
        this.owner = controller;
    }

    @Override
    public void keyPressed(KeyEvent keyEvent) {
        if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER && !keyEvent.isControlDown()) {
            if (keyEvent.getSource().equals(((CodeSearchPanel) owner.rows.lastElement()).searchField.getTextField())) {
                owner.addRow();
            } else {
                ((JTextField) keyEvent.getSource()).transferFocus();
            }
        }
    }
}
