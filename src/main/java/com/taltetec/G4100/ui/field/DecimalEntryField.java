package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.dashboard.FieldTooltip;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.field.JoinField;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.filter.DocumentFactory;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.TextFieldPanel;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.settings2.Setting;

import java.awt.Font;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.swing.JTextField;

/**
 * Decimal field that evaluates typed arithmetic with the JavaScript engine and stores the result
 * in millionths, e.g. "1/3" gives 333333.
 */
public class DecimalEntryField extends BaseTextField {
    int decimals;

    public DecimalEntryField(FilterCondition c) {
        this(c, ThemeManager.bodyFont, ThemeManager.borderWidth, ThemeManager.toolbarHeight);
    }

    public DecimalEntryField(FilterCondition c, Font font, int borderWidth, int toolbarHeight) {
        super(c, font, borderWidth, toolbarHeight);

        // Precision comes from a DecimalField's precision. Any other column must be a JoinField,
        // whose position is used instead.
        if (c.column instanceof com.taltetec.G4100.field.DecimalField) {
            decimals = ((com.taltetec.G4100.field.DecimalField) c.column).getPrecision();
        } else {
            decimals = ((JoinField) c.column).getPosition();
        }

        getInput().contextMenu.addItem(new ActionMenuItem(null, Messages.get("ayuda"), e -> FieldTooltip.showFieldTooltip(getContext().column, getInput())));
        setup();
    }

    public DecimalEntryField(Setting s) {
        super(s);
        decimals = s.extra;
        setup();
    }

    public DecimalEntryField(int precision) {
        super(com.taltetec.G4100.field.DecimalField.defaultLength);
        decimals = precision;
        setup();
    }

    private void setup() {
        getInput().setDocument3(DocumentFactory.createPlainDocument());
        getInput().textField().setHorizontalAlignment(JTextField.RIGHT);
        addFocusListener2(new DecimalFocusLost(this));
        addKeyHandler();
    }

    private void addKeyHandler() {
        getInput().textField().addKeyListener(new DecimalKeyFilter(this));
    }

    @Override
    public void attachListeners() {
        // The decimal key filter is registered again after the base listeners are attached.
        super.attachListeners();
        addKeyHandler();
    }

    @Override
    public void setValue2(Value c) {
        if (c instanceof TextValue) getInput().setValue4((TextValue) c);
        if (c instanceof DecimalValue) {
            getInput().setValue4(new TextValue(((DecimalValue) c).toScreenString()));
            getInput().selectAll2();
        }
    }

    /**
     * An empty field returns zero with its text untouched. Otherwise the expression is replaced by
     * its evaluated value, on focus loss and on every getValue.
     */
    public DecimalValue commitValue() {
        if (isEmpty()) return new DecimalValue(0L, decimals);

        DecimalValue result = evaluate(getInput().getText5());
        getInput().setText7(result.toScreenString());
        getInput().selectAll2();
        return result;
    }

    /**
     * Evaluates without rewriting the field text.
     */
    public DecimalValue currentValue() {
        return evaluate(getInput().getText5());
    }

    private DecimalValue evaluate(String text) {
        int formato = 1;
        try {
            // The format stays 1 when the setting is missing or is not a Long.
            formato = ((Long) ValueCache.getByName("formato_numerico_pantalla").getValue()).intValue();
        } catch (Exception ignore) {
        }

        // Bring the text to JavaScript number syntax according to the screen format
        switch (formato) {
            case 2:
                text = text.replace(",", ".");
                break;
            case 3:
                text = text.replace(",", "");
                break;
            case 4:
                text = text.replace(".", "");
                text = text.replace(",", ".");
                break;
            default:
                break;
        }

        // Letters and any character outside digits, whitespace, separators, operators and
        // parentheses give 0 without running the engine. With format 4, "1.234,5" becomes
        // "1234.5".
        if (!isArithmetic(text)) {
            return new DecimalValue(0L, decimals);
        }

        ScriptEngine engine = new ScriptEngineManager().getEngineByName("JavaScript");

        double result = 0;
        try {
            // Results that are neither Double nor Integer leave 0. A script error returns zero.
            Object r = engine.eval(text);
            if (r instanceof Double) result = (double) r;
            if (r instanceof Integer) result = (int) r;
        } catch (ScriptException e) {
            return new DecimalValue(0L, decimals);
        }

        // Clamps the magnitude below 1e12, so the millionths value stays at most
        // 999999999999000000, under Long.MAX_VALUE. For example, "2000000000000" is stored as
        // 999999999999.
        if (result >= 1e12) result = 999999999999D;
        if (result <= -1e12) result = -999999999999D;

        if (result == Double.POSITIVE_INFINITY || result == Double.NEGATIVE_INFINITY || result == Double.NaN) {
            return new DecimalValue(0L, decimals);
        } else {
            // Rounds to whole millionths: 0.25 becomes 250000 before fromMicros applies the
            // field's decimals.
            return FixedPointMath.fromMicros(Math.round(result * 1000000D), decimals);
        }
    }

    private static boolean isArithmetic(String text) {
        return text.matches("[0-9\\s.,+\\-*/%()]*");
    }

    @Override
    public DecimalValue getValue() {
        return commitValue();
    }

    /** Other names of commitValue: the evaluated amount, written back into the field. */
    public DecimalValue getDecimalValue() { return commitValue(); }

    public DecimalValue getDecimal() { return commitValue(); }

    public DecimalValue getAmount() { return commitValue(); }

    /** The maximum the quantity form sets (one unit): stored, not applied to typed amounts. */
    DecimalValue maximum;

    public void setMaximum(DecimalValue maximum) { this.maximum = maximum; }

    public void commitEntry() { commitValue(); }

    /** Other name of getInput. */
    public TextFieldPanel getInputField() { return getInput(); }

    /** The text as typed, before it is evaluated. */
    public String getText() { return getInput().getText5(); }

    /** Puts the keyboard focus in the field. */
    public void activate() { getInput().focus(); }

    /** Other names of attachListeners, as the line editors set the field up. */
    public void init() { attachListeners(); }

    public void initialize() { attachListeners(); }

    public void initKeyHandling() { attachListeners(); }

    /** A decimal has no record to look up: puts the focus in the entry for the amount to be typed. */
    public void openSearch() { activate(); }

    /** Other names of addKeyListener2 and addFocusListener2, as the line editors attach their handlers. */
    public void addListener(KeyListener l) { addKeyListener2(l); }

    public void addListener(FocusListener l) { addFocusListener2(l); }

    /** Other name of activate: puts the keyboard focus in the field. */
    public void requestFocus() { activate(); }

    /** The evaluated amount of the typed text, which is left as it was typed. */
    public DecimalValue getRawValue() { return currentValue(); }

    /**
     * The entry the sign is typed in: a lone "-" there asks the journal editor for the amount that
     * balances the entry.
     */
    public TextFieldPanel getOperatorField() { return getInput(); }

    /** Other name of attachListeners. */
    public void attachHandlers() { attachListeners(); }
}
