/*
 * Reacts to the code field losing focus. It looks up the typed number in the panel's source table,
 * plays a warning sound when the table gives an empty description for it, and passes the number to
 * the panel's setValue.
 */
package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.TablaBase;
import com.taltetec.G4100.a.speech.SpeechUtil;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/** Triggers a lookup when the code field loses focus with a changed value. */
class CodeFocusLostListener extends FocusAdapter {
    final SearchPanel owner;

    CodeFocusLostListener(SearchPanel panel) {
        this.owner = panel;
    }

    @Override
    public void focusLost(FocusEvent event) {
        // Comparing against the last accepted text means that tabbing through an unchanged field
        // triggers no lookup.
        if (!owner.codeField.getText().equals(owner.currentCode)) {
            owner.currentCode = owner.codeField.getText();
            try {
                if (((TablaBase) owner.source.getSource()).valueAt(new LongValue(Integer.parseInt(owner.codeField.getText()))).asText().length() == 0) {
                    SpeechUtil.playSound("mal.wav");
                }
                owner.setValue(new LongValue(Integer.parseInt(owner.codeField.getText())));
            } catch (Exception e) {
                // Text that Integer.parseInt rejects, such as an empty box or a number beyond int
                // range, ends here, as does any exception from the lookup, and the field's value
                // is cleared.
                owner.clearValue();
            }
        }
    }
}
