package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.settings2.Setting;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.TextFieldPanel;

import java.awt.Font;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;

/**
 * Classe base per camps de text
 */
public abstract class BaseTextField extends BaseField {

    /**
     * Crea un camp de text
     */
    public BaseTextField(final FilterCondition condition) {
        // The panel capacity follows the column type but is capped at 80: a type of 200 gives 80,
        // and 30 stays 30. Any limit on accepted text is set by subclasses.
        this(condition, ThemeManager.bodyFont, ThemeManager.borderWidth, ThemeManager.toolbarHeight,
                condition.column.getType() > 80 ? 80 : condition.column.getType());
    }

    public BaseTextField(final FilterCondition condition, Font bold, int borderWidth, int margins) {
        this(condition, bold, borderWidth, margins, condition.column.getType() > 80 ? 80 : condition.column.getType());
    }

    public BaseTextField(final FilterCondition condition, Font bold, int borderWidth, int margins, int capacity) {
        super(condition, new TextFieldPanel(capacity, bold, borderWidth, margins));
    }

    /**
     * Crea un campo de texto con definicion desde Settings
     */
    public BaseTextField(final Setting setting) {
        super(setting, new TextFieldPanel(setting.maxLength));
    }

    /**
     * Crea un campo de texto con definicion independiente
     */
    public BaseTextField(int capacity) {
        // The cast picks BaseField's condition constructor for the null argument, so this field
        // has no column context.
        super((FilterCondition) null, new TextFieldPanel(capacity));
    }

    public TextFieldPanel getInput() {
        // This cast holds because every constructor passes a TextFieldPanel to super.
        return (TextFieldPanel) super.getComponent();
    }

    @Override
    public void clear2() {
        getInput().clear();
    }

    @Override
    public void reset() {
        // A field's reset puts the focus in it, as BaseField.focus calls it; the panel's reset empties it.
        getInput().focus();
    }

    @Override
    public void addFocusListener2(FocusListener l) {
        getInput().addFocusListener5(l);
    }

    @Override
    public void addKeyListener2(KeyListener l) {
        getInput().addKeyListener7(l);
    }

    @Override
    public void attachListeners() {
        getInput().resetKeyListeners();
    }

    @Override
    public void restoreValue() {
        super.restoreValue();
        // The selection comes after the superclass restores the value, so it covers the restored
        // text and not the previous text.
        getInput().selectAll2();
    }

    public boolean isEmpty() {
        // Text made only of whitespace counts as empty.
        return getInput().getText5().trim().length() == 0;
    }

    @Override
    public void onActivate() {
        getInput().textField().selectAll();
    }

    @Override
    public ComponentPanel getComponent() {
        return getInput();
    }


    /** Selects the whole text. */
    public void selectAll() {
        getInput().selectAll2();
    }


    /** Other name of getInput. */
    public TextFieldPanel getEditor() {
        return getInput();
    }

    /** Other name of getInput: the text field widget that takes the typing. */
    public TextFieldPanel getControl() { return getInput(); }
}
