/*
 * Opens a date-time picker when F2 is released, seeded with the owner's getDate(), which commits
 * the typed text first; a null result leaves the field unchanged.
 */
package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.dialog.Dialogs;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class OwnerKeyListener extends KeyAdapter {
    final DateInputPanel owner;

    OwnerKeyListener(DateInputPanel owner) {
        this.owner = owner;
    }

    @Override
    public void keyReleased(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.VK_F2) {
            DateTime date = Dialogs.selectDateTime(owner.getDate());
            if (date != null) {
                owner.setValue(date);
            }
        }
    }
}
