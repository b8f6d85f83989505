package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.text.MaskFormatter;

/**
 * Fixed-size text field that can be swapped for a masked formatted field by applyMask.
 */
public class TextFieldPanel extends ComponentPanel {
    int columns;
    int charWidth;
    int height;
    Font font;
    public PopupMenuPanel contextMenu = new PopupMenuPanel();
    /** Other names of contextMenu. */
    public PopupMenuPanel popupMenu = contextMenu, menu = contextMenu, menuItems = contextMenu, actionMenu = contextMenu;
    public String placeholder = null;

    public TextFieldPanel(int columns) {
        // Uses ThemeManager.borderWidth as the per-character width and toolbarHeight as the
        // height.
        this(columns, ThemeManager.bodyFont, ThemeManager.borderWidth, ThemeManager.toolbarHeight);
    }

    public TextFieldPanel(int columns, Font font, int charWidth, int height) {
        this.columns = columns;
        this.charWidth = charWidth;
        this.height = height;
        this.font = font;

        setComponent(new JTextField());
        textField().setFont(font);
        // One character wider than columns: 10 columns at charWidth 8 give 88 px. Equal size,
        // minimum, maximum and preferred keep layouts from resizing the field.
        textField().setSize(new Dimension(columns * charWidth + charWidth, height));
        textField().setMinimumSize(new Dimension(columns * charWidth + charWidth, height));
        textField().setMaximumSize(new Dimension(columns * charWidth + charWidth, height));
        textField().setPreferredSize(new Dimension(columns * charWidth + charWidth, height));
        addKeyListener7(new TextFieldKeyListener(this));
        addMouseListener2(new TextFieldMouseListener(this));

        contextMenu.addChild(new ActionMenuItem(null, Messages.get("copiar"), event -> {
            DeviceUtils.copyTextValueToClipboard(new TextValue(getText5()));
        }));

        addFocusListener5(new TextFieldFocusListener(this));
    }

    public JTextField textField() {
        return (JTextField) super.getComponent2();
    }

    /**
     * No valid-character list is given, so the space placeholder is not set.
     */
    public void setMask(String mask) {
        Vector v = new Vector();
        v.add(mask);

        applyMask(v);
    }

    // Replaces the field with a formatted one; the first element is the mask, the optional second the valid characters
    public void applyMask(Vector mask) {
        MaskFormatter formatter;

        try {
            // An empty vector or a malformed mask throws before setComponent, leaving the old
            // field in place. A failure after setComponent leaves the new field partly set up.
            formatter = new MaskedTextFormatter(this, (String) mask.firstElement());

            if (mask.size() > 1) {
                formatter.setValidCharacters((String) mask.elementAt(1));
                // The space placeholder is only set when a valid-character list is given.
                formatter.setPlaceholderCharacter(' ');
            }

            // The new field has its own document and none of the old listeners. Document listeners
            // added earlier stay on the old field. Call styleField after this, not before.
            setComponent(new JFormattedTextField(formatter));

            // Disables the field's own Escape and Enter bindings
            textField().getInputMap().put(KeyStroke.getKeyStroke("ESCAPE"), new Object());
            // Enter still reaches MaskedTextFieldKeyListener, because key listeners run before key
            // bindings.
            textField().getInputMap().put(KeyStroke.getKeyStroke("ENTER"), new Object());

            // Font and fixed size must be reapplied because this is a new component.
            textField().setFont(font);
            textField().setSize(new Dimension(columns * charWidth + charWidth, height));
            textField().setMinimumSize(new Dimension(columns * charWidth + charWidth, height));
            textField().setMaximumSize(new Dimension(columns * charWidth + charWidth, height));
            textField().setPreferredSize(new Dimension(columns * charWidth + charWidth, height));
            addKeyListener7(new MaskedTextFieldKeyListener(this));
            addMouseListener2(new MaskedTextFieldMouseListener(this));
            addFocusListener5(new MaskedTextFieldFocusListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null clears the field instead of being passed to setText.
     */
    public void setValue4(TextValue value) {
        if (value == null) {
            clear();
        } else {
            textField().setText(value.getText());
        }
    }

    public void setText7(String s) {
        if (s == null) {
            clear();
        } else {
            textField().setText(s);
        }
    }

    public String getText5() {
        return textField().getText();
    }

    @Override
    public void focus() {
        textField().requestFocus();
    }

    public void addFocusListener5(java.awt.event.FocusListener listener) {
        textField().addFocusListener(listener);
    }

    public void addKeyListener7(java.awt.event.KeyListener listener) {
        textField().addKeyListener(listener);
    }

    /**
     * Afterwards only Shift+F1 is handled, so Enter no longer moves focus to the next component.
     */
    public void resetKeyListeners() {
        KeyListener[] keyListeners = textField().getKeyListeners();

        for (KeyListener k : keyListeners) {
            textField().removeKeyListener(k);
        }

        addKeyListener7(new MaskedTextFieldDictationKeyListener(this));
    }

    /**
     * Attached to the current document. After setDocument3 or applyMask the listener stays on the
     * old document.
     */
    public void addDocumentListener2(javax.swing.event.DocumentListener listener) {
        textField().getDocument().addDocumentListener(listener);
    }

    public void setDocument3(javax.swing.text.PlainDocument doc) {
        textField().setDocument(doc);
    }

    public void clear() {
        textField().setText("");

        // Without clearing the value, losing focus could revert the empty text back to the
        // previous value.
        if (textField() instanceof JFormattedTextField) {
            ((JFormattedTextField) textField()).setValue(null);
        }
    }

    public void setAlignment(int alignment) {
        textField().setHorizontalAlignment(alignment);
    }

    public void selectAll2() {
        textField().selectAll();
    }

    @Override
    public void setEnabled2(boolean b) {
        super.setEnabled2(b);

        if (b) {
            // A null background makes the field take its parent's color again.
            textField().setBackground(null);
        } else {
            textField().setBackground(ThemeManager.disabledBackground);
        }
    }

    /**
     * Adds a 12 px margin on every side. Columns 10, charWidth 8 and height 24 give 112x48. It
     * uses the 14pt body font, not the font field.
     */
    public void styleField() {
        int marg = 12;
        int radio = 10;
        int pw = columns * charWidth + charWidth + marg * 2;
        int ph = height + marg * 2;
        textField().setUI(new PlaceholderTextFieldUI(this, radio, marg));
        textField().setFont(ThemeManager.bodyFont.deriveFont(14f));
        textField().setBorder(BorderFactory.createEmptyBorder(marg, marg, marg, marg));
        textField().setForeground(ThemeManager.foregroundColor);
        textField().setBackground(ThemeManager.fieldBackground);
        textField().setSize(new Dimension(pw, ph));
        textField().setMinimumSize(new Dimension(pw, ph));
        textField().setMaximumSize(new Dimension(pw, ph));
        textField().setPreferredSize(new Dimension(pw, ph));
    }

    @Override
    public JComponent getComponent2() {
        return textField();
    }

    /** Other name of getText5. */
    public String getText() { return getText5(); }

    /** Other name of getText5. */
    public String getFieldText() { return getText5(); }

    /** Other name of setText7. */
    public void setText(String s) { setText7(s); }

    /** Other name of setText7. */
    public void setFieldText(String s) { setText7(s); }

    /** Other name of setValue4. */
    public void setValue(TextValue value) { setValue4(value); }

    /** Other name of selectAll2. */
    public void selectAll() { selectAll2(); }

    /** Other name of clear. */
    public void clear2() { clear(); }

    /** Other name of textField. */
    public JTextField getField() { return textField(); }

    /** Other name of textField. */
    public JTextField getTextComponent() { return textField(); }

    /** Empties the field, as the line editors do after a save or an unresolved code. */
    public void reset() { clear(); }

    /** Other name of focus. */
    public void focusField() { focus(); }


    /** Other name of addKeyListener7. */
    public void addFieldKeyListener(java.awt.event.KeyListener listener) { addKeyListener7(listener); }

    /** Other name of addKeyListener7. */
    public void addInputKeyListener(java.awt.event.KeyListener listener) { addKeyListener7(listener); }

    /** Other name of addFocusListener5. */
    public void addFieldFocusListener(java.awt.event.FocusListener listener) { addFocusListener5(listener); }

    /** Other name of setText7. */
    public void setDisplayText(String s) { setText7(s); }

    /** Other name of setDocument3. */
    public void setDocument(javax.swing.text.PlainDocument doc) { setDocument3(doc); }


    /** The text as a value, the counterpart of setValue4. */
    public TextValue getValue() { return new TextValue(getText5()); }

    /** Other name of getText5. */
    public String getEnteredText() { return getText5(); }

    /** Other name of addKeyListener7. */
    public void addKeyListener(java.awt.event.KeyListener listener) { addKeyListener7(listener); }

    /** Other name of addKeyListener7. */
    public void addKeyListener2(java.awt.event.KeyListener listener) { addKeyListener7(listener); }

    /** Other name of addFocusListener5. */
    public void addFocusListener(java.awt.event.FocusListener listener) { addFocusListener5(listener); }

    /** Other name of addFocusListener5. */
    public void addFocusListener2(java.awt.event.FocusListener listener) { addFocusListener5(listener); }

    /** Other name of setDocument3. */
    public void setTextDocument(javax.swing.text.PlainDocument doc) { setDocument3(doc); }

    /** Other name of addDocumentListener2. */
    public void addDocumentListener(javax.swing.event.DocumentListener listener) { addDocumentListener2(listener); }


    /** Other name of setText7. */
    public void setValue2(String s) { setText7(s); }

    /** Empties the field; the name the line editors use for clear when a scanned code leaves it unset. */
    public void commit() { clear(); }

    /** Whether nothing is typed. */
    public boolean isEmpty() { return getText5().isEmpty(); }

    /** Puts the cursor in the field after its text was set, ready for typing. */
    public void refresh() { focus(); }

    /** Other names of textField, selectAll2, getText5, setText7 and focus, as the line editors and searches call them. */
    public JTextField getTextField() { return textField(); }

    public void selectText() { selectAll2(); }

    public void selectInput() { selectAll2(); }

    public String getInputText() { return getText5(); }

    public void setInput(String s) { setText7(s); }

    public void focusInput() { focus(); }

    public void activate() { focus(); }

    /** Whether the text field takes input. */
    public boolean isEnabled() { return textField().isEnabled(); }

    /** Whether the text can be edited (a read-only field still shows and selects its text). */
    public void setFieldEditable(boolean editable) { textField().setEditable(editable); }

    /** Sets the width of the field in characters. */
    public void setColumns(int columns) { textField().setColumns(columns); }

    /** Other names of setDocument3. */
    public void applyDocument(javax.swing.text.PlainDocument doc) { setDocument3(doc); }

    /** Other names of addKeyListener7, addFocusListener5 and the text field's mouse listener. */
    public void addTextKeyListener(java.awt.event.KeyListener listener) { addKeyListener7(listener); }

    public void addKeyHandler(java.awt.event.KeyListener listener) { addKeyListener7(listener); }

    public void attachKeyListener(java.awt.event.KeyListener listener) { addKeyListener7(listener); }

    public void addTextFocusListener(java.awt.event.FocusListener listener) { addFocusListener5(listener); }

    public void addFocusHandler(java.awt.event.FocusListener listener) { addFocusListener5(listener); }

    public void addInputFocusListener(java.awt.event.FocusListener listener) { addFocusListener5(listener); }

    public void addMouseHandler(java.awt.event.MouseListener listener) { textField().addMouseListener(listener); }

    public void addFieldMouseListener(java.awt.event.MouseListener listener) { textField().addMouseListener(listener); }

    /** Other names of addKeyListener7, addFocusListener5 and addMouseHandler, as the line forms wire their fields. */
    public void addListener(java.awt.event.KeyListener listener) { addKeyListener7(listener); }

    public void addListener(java.awt.event.FocusListener listener) { addFocusListener5(listener); }

    public void addListener(java.awt.event.MouseListener listener) { textField().addMouseListener(listener); }

    /** Other names of resetKeyListeners: the editors call them just before adding their own Enter handler. */
    public void restoreValue() { resetKeyListeners(); }

    public void init() { resetKeyListeners(); }

    public void initialize() { resetKeyListeners(); }

    public void initKeyHandling() { resetKeyListeners(); }

    /** The text field itself, as the editors reach its document. */
    @Override
    public JTextField getComponent() { return textField(); }

    /** Other names of addKeyListener7 and addFocusListener5, as the line editors attach their handlers. */
    public void addChangeListener(java.awt.event.KeyListener listener) { addKeyListener7(listener); }

    public void addChangeListener(java.awt.event.FocusListener listener) { addFocusListener5(listener); }

    /** The texts offered while typing; null or empty offers none. */
    Vector<String> completions = null;

    /**
     * Offers the given texts while typing: the first one beginning with what was typed (ignoring
     * case) fills the field, with the part not typed selected so further typing replaces it.
     */
    public void setCompletions(Vector<String> values) {
        boolean first = completions == null;
        completions = values;
        if (!first) return;
        addKeyListener7(new java.awt.event.KeyAdapter() {
            @Override
            public void keyReleased(java.awt.event.KeyEvent e) {
                char c = e.getKeyChar();
                if (completions == null || c == java.awt.event.KeyEvent.CHAR_UNDEFINED || Character.isISOControl(c)) return;
                JTextField field = textField();
                String typed = field.getText().substring(0, Math.min(field.getCaretPosition(), field.getText().length()));
                if (typed.isEmpty()) return;
                for (String option : completions) {
                    if (option != null && option.length() > typed.length() && option.toLowerCase().startsWith(typed.toLowerCase())) {
                        field.setText(typed + option.substring(typed.length()));
                        field.select(typed.length(), option.length());
                        return;
                    }
                }
            }
        });
    }

    /** Other names of contextMenu: the line editors add their "buscar" entries to it. */
    public PopupMenuPanel searchButton = contextMenu, searchMenu = contextMenu, actionButton = contextMenu;

    /** Other name of focus. */
    public void requestFocus() { focus(); }

    /** Other name of resetKeyListeners, as the line editors set their fields up. */
    public void attachHandlers() { resetKeyListeners(); }

    /** Restores the background setError replaced, on the next edit; null while no error is shown. */
    private javax.swing.event.DocumentListener errorReset;

    /**
     * Marks the text as wrong: the field turns red and the text is selected, so the next key
     * replaces it. The field's background comes back when the text is edited.
     */
    public void setError() {
        selectAll2();
        if (errorReset != null) return;
        final java.awt.Color normal = textField().getBackground();
        final javax.swing.text.Document document = textField().getDocument();
        errorReset = new javax.swing.event.DocumentListener() {
            public void insertUpdate(javax.swing.event.DocumentEvent e) { clearError(); }
            public void removeUpdate(javax.swing.event.DocumentEvent e) { clearError(); }
            public void changedUpdate(javax.swing.event.DocumentEvent e) { clearError(); }

            private void clearError() {
                textField().setBackground(normal);
                document.removeDocumentListener(this);
                errorReset = null;
            }
        };
        textField().setBackground(ThemeManager.pastelRed);
        document.addDocumentListener(errorReset);
    }
}
