/*
 * Word-wrapping text area, 5 rows by 30 columns, with a right-click menu that copies the text to
 * the clipboard or reads it aloud. The constructor wires the focus, mouse and key listeners from
 * this package. resetKeyListeners later replaces every key listener with the dictation-only one.
 * The text setters treat null as clearing, and the short aliases forward to getText4, setText6,
 * clear and addFocusListener4.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.event.KeyListener;

import javax.swing.JComponent;
import javax.swing.JTextArea;

public class TextAreaPanel extends ComponentPanel {
    /**
     * Public so that TextAreaMouseListener can show it and other code can reach it; its entries
     * are added in the constructor.
     */
    public PopupMenuPanel contextMenu = new PopupMenuPanel();

    public TextAreaPanel() {
        setComponent(new JTextArea());
        addFocusListener4(new TextAreaFocusListener(this));
        textArea().setRows(5);
        textArea().setColumns(30);
        textArea().setLineWrap(true);
        textArea().setWrapStyleWord(true);
        addMouseListener2(new TextAreaMouseListener(this));
        addKeyListener6(new TextAreaKeyListener(this));

        // getText4 runs inside the action, so the item copies the text as it is when chosen, not
        // as it was at construction.
        contextMenu.addChild(new ActionMenuItem(null, Messages.get("copiar"), event -> {
            DeviceUtils.copyTextValueToClipboard(new TextValue(getText4()));
        }));
        contextMenu.addChild(new ActionMenuItem(null, Messages.get("leer"), event -> {
            SpeechUtil.speak(getText4());
        }));
    }

    @Override
    public void setEnabled2(boolean b) {
        super.setEnabled2(b);

        if (b) {
            // A null background makes the area inherit its background again, undoing the disabled
            // color.
            textArea().setBackground(null);
        } else {
            textArea().setBackground(ThemeManager.disabledBackground);
        }
    }

    public JTextArea textArea() {
        return (JTextArea) super.getComponent2();
    }

    public void setText6(String s) {
        // Null goes through clear, giving an empty area.
        if (s == null) {
            clear();
        } else {
            textArea().setText(s);
        }
    }

    public String getText4() {
        return textArea().getText();
    }

    @Override
    public void focus() {
        textArea().requestFocus();
    }

    public void addFocusListener4(java.awt.event.FocusListener listener) {
        textArea().addFocusListener(listener);
    }

    public void addKeyListener6(java.awt.event.KeyListener listener) {
        textArea().addKeyListener(listener);
    }

    public void resetKeyListeners() {
        // The listener array is copied before the loop, so removing listeners does not disturb the
        // iteration. This drops the constructor's TextAreaKeyListener and any listener that
        // callers added.
        KeyListener[] keyListeners = textArea().getKeyListeners();

        for (KeyListener k : keyListeners) {
            textArea().removeKeyListener(k);
        }

        // After the reset, Shift+F1 dictation is this area's only key handling.
        addKeyListener6(new TextAreaDictationKeyListener(this));
    }

    public void clear() {
        textArea().setText("");
    }

    @Override
    public JComponent getComponent2() {
        return textArea();
    }

    /** Other name of getText4. */
    public String getText() { return getText4(); }

    /** Other name of setText6. */
    public void setText(String s) { setText6(s); }

    /** Empties the area, as the line editors do after a save. */
    public void reset() { clear(); }


    /** Other name of getText4. */
    public String getContent() { return getText4(); }

    /** Other name of setText6. */
    public void setContent(String s) { setText6(s); }

    /** Other names of setText6 and getText4, as the element editor fills and reads a label's text. */
    public void setValue(String s) { setText6(s); }

    public String getValue() { return getText4(); }

    /** Empties the area; the name the line editors use for clear. */
    public void commit() { clear(); }

    /** Other name of addFocusListener4. */
    public void addFocusHandler(java.awt.event.FocusListener listener) { addFocusListener4(listener); }
}
