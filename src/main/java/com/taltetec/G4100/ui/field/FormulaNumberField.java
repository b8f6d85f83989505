/*
 * Number field that takes a small arithmetic formula and turns it into a CurrencyValue with a
 * fixed number of decimals. evaluate normalizes separators for the screen number format, checks
 * the characters, runs a JavaScript engine and rounds the double to cents. commitValue also writes
 * the result back formatted and selects it; it runs on focus loss through FormulaFocusLost and
 * from getValue, while currentValue evaluates without touching the text. FormulaKeyFilter keeps
 * the typed separator in step with the same format.
 */
package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.dashboard.FieldTooltip;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.field.NumberField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.settings2.Setting;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.filter.DocumentFactory;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.cache.ValueCache;

import java.awt.Font;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.swing.JTextField;

public class FormulaNumberField extends BaseTextField {
    /**
     * Decimal places of the values produced: taken from the NumberField column, from the setting's
     * extra, or 2 by default.
     */
    int decimals;

    public FormulaNumberField(FilterCondition c) {
        this(c, ThemeManager.bodyFont, ThemeManager.borderWidth, ThemeManager.toolbarHeight);
    }

    public FormulaNumberField(FilterCondition c, Font font, int borderWidth, int toolbarHeight) {
        super(c, font, borderWidth, toolbarHeight);

        // The column must be a NumberField, or this cast throws ClassCastException.
        decimals = ((NumberField) c.column).getDecimals();

        getInput().contextMenu.addItem(new ActionMenuItem(null, Messages.get("ayuda"), e -> FieldTooltip.showFieldTooltip(getContext().column, getInput())));
        setup();
    }

    public FormulaNumberField(Setting s) {
        super(s);
        decimals = s.extra;
        setup();
    }

    public FormulaNumberField() {
        super(NumberField.defaultSize);
        decimals = 2;
        setup();
    }

    private void setup() {
        getInput().setDocument3(DocumentFactory.createPlainDocument());
        getInput().textField().setHorizontalAlignment(JTextField.RIGHT);
        addFocusListener2(new FormulaFocusLost(this));
        addKeyHandler();
    }

    private void addKeyHandler() {
        getInput().textField().addKeyListener(new FormulaKeyFilter(this));
    }

    @Override
    public void attachListeners() {
        super.attachListeners();
        // Each call adds one more FormulaKeyFilter to the text field, on top of the one added by
        // setup.
        addKeyHandler();
    }

    @Override
    public void setValue2(Value c) {
        // Text is shown as given, and a CurrencyValue is shown in screen format and selected so
        // the next keystroke replaces it; other types are ignored.
        if (c instanceof TextValue) getInput().setValue4((TextValue) c);
        if (c instanceof CurrencyValue) {
            getInput().setValue4(new TextValue(((CurrencyValue) c).toScreenString()));
            getInput().selectAll2();
        }
    }

    public CurrencyValue commitValue() {
        // Empty input yields zero with the field's decimals and leaves the text untouched.
        if (isEmpty()) return new CurrencyValue(0L, decimals);

        // Under format 1, typing 10+2.5 evaluates to 12.5, which is written back through
        // toScreenString and selected.
        CurrencyValue result = evaluate(getInput().getText5());
        getInput().setText7(result.toScreenString());
        getInput().selectAll2();
        return result;
    }

    public CurrencyValue currentValue() {
        return evaluate(getInput().getText5());
    }

    private CurrencyValue evaluate(String text) {
        int formato = 1;
        try {
            // Format 1 is kept when the setting is absent or not a Long.
            formato = ((Long) ValueCache.getByName("formato_numerico_pantalla").getValue()).intValue();
        } catch (Exception ignore) {
        }

        // Bring the text to JavaScript number syntax according to the screen format
        switch (formato) {
            // Comma is the decimal mark, so 3,5 becomes 3.5.
            case 2:
                text = text.replace(",", ".");
                break;
            // Comma groups thousands, so 1,250.5 becomes 1250.5.
            case 3:
                text = text.replace(",", "");
                break;
            // Period groups thousands and comma marks decimals, so 1.250,5 becomes 1250.5. Periods
            // must be removed before commas turn into periods, or the decimal point would be
            // removed too.
            case 4:
                text = text.replace(".", "");
                text = text.replace(",", ".");
                break;
            // Format 1 and any unknown format pass the text as typed.
            default:
                break;
        }

        // Only digits, whitespace, separators, the operators + - * / %, and parentheses reach the
        // engine; text with letters, such as 2x, gives zero.
        if (!isArithmetic(text)) {
            return new CurrencyValue(0L, decimals);
        }

        // A new engine is created on every evaluation, so no variables carry over between entries.
        ScriptEngine engine = new ScriptEngineManager().getEngineByName("JavaScript");

        double result = 0;
        try {
            Object r = engine.eval(text);
            // Only Double and Integer results are read; any other result type leaves 0.
            if (r instanceof Double) result = (double) r;
            if (r instanceof Integer) result = (int) r;
        } catch (ScriptException e) {
            // Malformed formulas, such as (2+3 with no closing parenthesis, yield zero.
            return new CurrencyValue(0L, decimals);
        }

        // Dividing by zero gives an infinity in JavaScript, so 1/0 ends up here as zero.
        if (result == Double.POSITIVE_INFINITY || result == Double.NEGATIVE_INFINITY || result == Double.NaN) {
            return new CurrencyValue(0L, decimals);
        } else {
            // Rounded to whole cents before conversion: 1/3 gives 0.333..., which rounds to 33
            // cents, and that is passed to FixedPointMath with the field's decimals.
            return FixedPointMath.fromCents(Math.round(result * 100D), decimals);
        }
    }

    private static boolean isArithmetic(String text) {
        return text.matches("[0-9\\s.,+\\-*/%()]*");
    }

    @Override
    public Value getValue() {
        // Reading the value commits it, so getValue also rewrites and selects the field text.
        return commitValue();
    }

    /** Other name of commitValue: evaluates the typed formula and writes the amount back. */
    public void commitFormula() { commitValue(); }
}
