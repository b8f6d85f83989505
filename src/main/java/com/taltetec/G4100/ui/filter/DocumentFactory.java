/*
 * Static factory for the Swing documents and mask strings used by filter fields. Each create call
 * returns a new object, and the length and range variants differ only in which NumericDocument
 * constructor they call.
 */
package com.taltetec.G4100.ui.filter;

import java.util.Vector;

public class DocumentFactory {

    public static MaxLengthDocument createLimitedDocument(int maxlen) {
        return new MaxLengthDocument(maxlen);
    }

    public static NumericDocument createNumericDocument(int maxlen) {
        return new NumericDocument(maxlen);
    }

    /**
     * Identical to createNumericDocument: both build a length-limited NumericDocument.
     */
    public static NumericDocument createLengthNumericDocument(int maxlen) {
        return new NumericDocument(maxlen);
    }

    /**
     * The two-argument constructor sets maxLength to -1, which switches the document to int range
     * checking.
     */
    public static NumericDocument createRangeDocument(int min_value, int max_value) {
        return new NumericDocument(min_value, max_value);
    }

    public static PlainDocumentFactory createPlainDocument() {
        return new PlainDocumentFactory();
    }

    public static DateTimeDocument createDateTimeDocument() {
        return new DateTimeDocument();
    }

    public static String getDateMask() {
        return "##-##-####";
    }

    public static String getDateTimeMask() {
        // Equals the date mask, a space and the time mask. The seconds variant adds ':##'.
        return "##-##-#### ##:##";
    }

    public static String getDateTimeSecondsMask() {
        return "##-##-#### ##:##:##";
    }

    public static String getTimeMask() {
        return "##:##";
    }

    /**
     * Builds a new Vector on each call, so callers may change it. Index 0 holds the dash-separated
     * pattern and index 1 holds the letters, digits and space.
     */
    public static Vector getMaskedCharsets() {
        Vector result = new Vector();
        result.add("****-****-****-****-****-****-****-****-**");
        result.add("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ");
        return result;
    }

    /**
     * Unrestricted text document for the number fields that check their input themselves (a
     * decimal field's key filter, a formula field's parser), so pasted text is not cut.
     */
    public static class PlainDocumentFactory extends javax.swing.text.PlainDocument {
    }
}
