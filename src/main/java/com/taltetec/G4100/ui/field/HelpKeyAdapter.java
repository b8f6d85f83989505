/*
 * When F1 is released, opens help under a key built as "c." plus the owner name of the condition's
 * column, a dot and the column label. It then consumes the event.
 */
package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.report.MenuActions;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class HelpKeyAdapter extends KeyAdapter {
    final BaseField m;
    final FilterCondition field;


    HelpKeyAdapter(BaseField m, FilterCondition field) {
        super();
        this.m = m;
        this.field = field;
    }

    @Override
    public void keyReleased(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_F1) {
            MenuActions.showHelpForText("c." + this.field.column.getOwner().getName() + "." + this.field.column.getLabel());
            e.consume();
        }
    }
}
