/*
 * Mask formatter built from the first element that applyMask passes. A malformed mask throws
 * ParseException from the super constructor, and applyMask catches it.
 */
package com.taltetec.G4100.ui.panels;

import java.text.ParseException;

import javax.swing.text.MaskFormatter;

class MaskedTextFormatter extends MaskFormatter {
    final TextFieldPanel panel;

    MaskedTextFormatter(TextFieldPanel textFieldPanel, String mask) throws ParseException {
        super(mask);

        this.panel = textFieldPanel;
    }

    // Invalid edits are ignored silently
    @Override
    protected void invalidEdit() {
    }
}
