/*
 * Numeric entry cell for a code column that can also show a read-only placeholder instead of a
 * value. The constructor picks the width of its NumericDocument from the column, and setValue2,
 * showPlaceholder and restoreEditing swap the text field between that document and a plain one,
 * keeping showingPlaceholder in step. On a coded column, focus loss (through FocusLostCommit) and
 * readValue reformat the text with the column mask; otherwise readValue parses the text as a long.
 * Typed letters open a suggestion list through LetterKeyListener.
 */
package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.dashboard.FieldTooltip;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.field.CodeField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.report.MaskFormatter2;
import com.taltetec.G4100.settings2.Setting;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.filter.DocumentFactory;
import com.taltetec.G4100.ui.filter.NumericDocument;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.views.ContextMenu;

import java.awt.Font;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.PlainDocument;

public class EditableCell extends BaseTextField {
    /**
     * Kept so the numeric document can be put back after showPlaceholder replaces it with a
     * PlainDocument.
     */
    NumericDocument document;
    /**
     * While true, commitText leaves the text alone, and readValue returns 0 on a coded column
     * without a template.
     */
    boolean showingPlaceholder = false;

    public EditableCell(FilterCondition c) {
        this(c, ThemeManager.bodyFont, ThemeManager.borderWidth, ThemeManager.toolbarHeight, false, null);
    }

    public EditableCell(FilterCondition c, Font font, int borderWidth, int toolbarHeight, boolean readOnly, ContextMenu menu) {
        super(c, font, borderWidth, toolbarHeight);

        // The column must be a CodeField, or this cast throws ClassCastException; coded columns
        // get the total width of their mask.
        if (((CodeField) c.column).hasCodes) {
            document = DocumentFactory.createNumericDocument(MaskFormatter2.totalWidth((CodeField) c.column));
        } else if (c.column.getOwner() instanceof Articles && readOnly) {
            document = DocumentFactory.createNumericDocument(100);
        } else {
            document = DocumentFactory.createNumericDocument(c.column.getType());
        }

        getInput().setDocument3(document);
        getInput().addKeyListener7(new LetterKeyListener(this, c));

        getInput().addFocusListener5(new FocusLostCommit(this));

        // The copy item does nothing when no menu was passed or when buildKey returns null.
        getInput().contextMenu.addItem(new ActionMenuItem(null, Messages.get("copiar") + " CIEI", (e) -> {
            String txt = menu == null ? null : menu.buildKey();
            if (txt != null) DeviceUtils.copyTextValueToClipboard(new TextValue(txt));
        }));
        getInput().contextMenu.addItem(new ActionMenuItem(null, Messages.get("ayuda"), e -> FieldTooltip.showFieldTooltip(getContext().column, getInput())));
    }

    public EditableCell(Setting setting) {
        super(setting);
        // Setting-based cells get only the length-limited document: no letter suggestions, no
        // focus-loss masking and no extra menu items.
        this.document = DocumentFactory.createNumericDocument(setting.maxLength);
        getInput().setDocument3(this.document);
    }

    @Override
    public void clear2() {
        // Leaves placeholder mode first, so the clear acts on the numeric document and the field
        // is editable and focusable again.
        restoreEditing();
        getInput().clear();
    }

    @Override
    public void setValue2(Value value) {
        // Any value that is not a NumericValue is ignored, and the text and mode stay as they
        // were.
        if (!(value instanceof NumericValue)) return;

        // Puts back the numeric document in case a placeholder swapped it out, so the text set
        // next lands in that document.
        getInput().textField().setDocument(document);
        getInput().textField().setHorizontalAlignment(JTextField.RIGHT);
        getInput().textField().setText(((NumericValue) value).getText());

        // Runs later on the event queue. With no template, the cell becomes display-only once a
        // value is shown.
        SwingUtilities.invokeLater(() -> {
            if (getTemplate() == null) {
                getInput().textField().setFocusable(false);
                getInput().textField().setEditable(false);
            }
        });

        showingPlaceholder = false;
    }

    /**
     * Shows the message for key nuevo in angle brackets, centered, in a fresh PlainDocument so the
     * numeric document is not changed. The field is locked until restoreEditing or clear2 runs.
     */
    public void showPlaceholder() {
        showingPlaceholder = true;
        getInput().textField().setDocument(new PlainDocument());
        getInput().textField().setHorizontalAlignment(JTextField.CENTER);
        getInput().textField().setText("<" + Messages.get("nuevo") + ">");
        getInput().textField().setEditable(false);
        getInput().textField().setFocusable(false);
    }

    private void restoreEditing() {
        getInput().textField().setEditable(true);
        getInput().textField().setFocusable(true);
        getInput().textField().setDocument(document);
        getInput().textField().setHorizontalAlignment(JTextField.RIGHT);
        showingPlaceholder = false;
    }

    public NumericValue readValue() {
        // With no template on a coded column, the text is masked first and returned as text;
        // placeholder mode yields 0 instead.
        if (getTemplate() == null && ((CodeField) getContext().column).hasCodes) {
            if (!showingPlaceholder) {
                commitText();
                return new NumericValue(getInput().textField().getText());
            } else {
                return new NumericValue(0L);
            }
        } else {
            // Otherwise the text is parsed as a long. Empty text, non-digits or a number beyond
            // the long range give 0; for example, 12a reads as 0.
            NumericValue result = new NumericValue(0L);
            try {
                result = new NumericValue(Long.parseLong(getInput().textField().getText()));
            } catch (Exception ignore) {
            }
            return result;
        }
    }

    public String getText2() {
        return getInput().textField().getText();
    }

    /**
     * Reformats the typed text with the column mask. It runs on focus loss and before readValue
     * reads a coded column, and does nothing for uncoded columns or while the placeholder is
     * shown.
     */
    final void commitText() {
        if (((CodeField) getContext().column).hasCodes && !showingPlaceholder) {
            getInput().textField().setText(MaskFormatter2.formatWithMask(getInput().textField().getText(), (CodeField) getContext().column));
        }
    }

    @Override
    public Value getValue() {
        // Reading the value can rewrite the text, because readValue masks coded columns first.
        return readValue();
    }
}
