/*
 * Runs the given action with a null event on every document change: insert, remove or attribute
 * change. The list popup uses it to rerun its search after each edit.
 */
package com.taltetec.G4100.search;

import java.awt.event.ActionListener;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class TextChangeListener implements DocumentListener {
    final ActionListener l;

    TextChangeListener(final ActionListener a) {
        l = a;
    }

    public void insertUpdate(DocumentEvent documentEvent) {
        l.actionPerformed(null);
    }

    public void removeUpdate(DocumentEvent documentEvent) {
        l.actionPerformed(null);
    }

    public void changedUpdate(DocumentEvent documentEvent) {
        l.actionPerformed(null);
    }
}
