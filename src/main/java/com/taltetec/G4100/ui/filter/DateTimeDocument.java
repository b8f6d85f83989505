package com.taltetec.G4100.ui.filter;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Only the characters are filtered. The order of day, month and time is not checked.
 */
public class DateTimeDocument extends PlainDocument {
    
    public void insertString(int co1, String string, AttributeSet as) throws BadLocationException {
        if (string == null) {
            return;
        }
        // " -:" is a range: every character from space to colon is accepted, plus '!'
        if (!string.matches("[0-9, -:!]*")) {
            return;
        }
        super.insertString(co1, string, as);
    }
}
