/*
 * Plain text document that refuses any insertion that would push its total length past maxLength.
 */
package com.taltetec.G4100.ui.filter;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class MaxLengthDocument extends PlainDocument {
    private int maxLength;

    MaxLengthDocument(int maxLength) {
        this.maxLength = maxLength;
    }

    public void insertString(int co1, String string, AttributeSet as) throws BadLocationException {
        if (string == null) {
            return;
        }
        // All or nothing: at length 8 with maxLength 10, a 3-character paste is dropped rather
        // than cut to 2.
        if ((this.getLength() + string.length()) <= this.maxLength) {
            super.insertString(co1, string, as);
        }
    }
}
