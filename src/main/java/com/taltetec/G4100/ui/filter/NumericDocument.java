/*
 * Text document that accepts only digits, commas and dots. Depending on the constructor, it checks
 * either the digit count or an int range.
 */
package com.taltetec.G4100.ui.filter;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class NumericDocument extends PlainDocument {
    int maxLength;
    int minValue;
    int maxValue;

    NumericDocument(int maxLength) {
        this.maxLength = maxLength;
    }

    NumericDocument(int minValue, int maxValue) {
        maxLength = -1;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public void insertString(int co1, String string, AttributeSet as) throws BadLocationException {
        if (string == null) {
            return;
        }
        if (!string.matches("[0-9\\,\\.]*")) {
            return;
        }
        // Text as it would read after the insert. Separators are then removed, so '1.234' counts
        // as 4 digits and parses as 1234.
        String temp = this.getText(0, co1) + string + this.getText(co1, this.getLength() - co1);
        temp = temp.replace(".", "").replace(",", "");
        if (maxLength < 0) {
            int value;
            try {
                value = Integer.parseInt(temp);
            } catch (NumberFormatException ex) {
                // No digits or too large for an int, so not within the range
                return;
            }
            // For example, with range 1 to 12 holding '1', typing '3' gives 13 and is refused.
            // Since '-' fails the pattern above, negative values cannot be typed.
            if (value >= minValue && value <= maxValue) {
                super.insertString(co1, string, as);
            }
        } else if (temp.length() <= this.maxLength) {
            super.insertString(co1, string, as);
        }
    }
}
