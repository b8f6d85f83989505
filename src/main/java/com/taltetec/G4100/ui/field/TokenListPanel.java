/*
 * Text field for a comma-separated list of codes from the context column's table. Keys, focus loss
 * and drops are delegated to TokenKeyListener, TokenFocusListener and TokenDropHandler, which all
 * work on the shared input and selectedItems fields. resolveTokens() rewrites the text into its
 * formatted form; getValue() calls it first while expandOnGet is true. autoFillFirst() and
 * autoFillAll() replace the text with a value found in the database.
 */
package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.dashboard.FieldTooltip;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dnd.DragSupport;
import com.taltetec.G4100.field.CodeField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.report.MaskFormatter2;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.transfer.OrganizableFlavor;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.TextFieldPanel;

import java.awt.datatransfer.DataFlavor;
import java.util.Vector;

import javax.swing.JTextField;

public class TokenListPanel extends BaseTextField {
    /**
     * When true, each getValue() or getSelectedValue() call first rewrites the input text through
     * resolveTokens().
     */
    public boolean expandOnGet = true;

    TextFieldPanel input;

    /**
     * Extra filter nodes handed to every search dialog and added to the F4 listing filters; the
     * setter keeps the given vector itself.
     */
    Vector selectedItems = new Vector();

    public void setSelectedItems(Vector sources) {
        selectedItems = sources;
    }

    public Vector getSelectedItems() {
        return selectedItems;
    }


    public TokenListPanel(FilterCondition context) {
        super(context, ThemeManager.bodyFont, ThemeManager.borderWidth, ThemeManager.toolbarHeight, 28);

        // Cached because the helper listeners read owner.input directly.
        input = getInput();
        input.textField().setHorizontalAlignment(JTextField.RIGHT);

        input.addInputKeyListener(new TokenKeyListener(this));

        input.addInputFocusListener(new TokenFocusListener(this));

        // Only drops whose flavor matches the context column's table are accepted.
        DragSupport.enableDrop(input, new TokenDropHandler(this, context),
                new DataFlavor[]{new OrganizableFlavor(context.column.getOwner())});

        getInput().popupMenu.addItem(new ActionMenuItem(null, Messages.get("ayuda"), (event) -> FieldTooltip.showFieldTooltip(super.getContext().column, getInput())));
    }

    @Override
    public void clear2() {
        input.clear();
    }

    @Override
    public void setValue2(Value value) {
        // A ReferenceValue with id 0 clears the input, and other ReferenceValues show their code.
        // Long, text and numeric values are shown as text; any other type is ignored.
        if (value instanceof ReferenceValue) {
            TextValue val = new TextValue(((ReferenceValue) value).getRange().getCode());

            if (((ReferenceValue) value).getId().longValue() == 0l) {
                input.clear();
            } else {
                input.setValue(val);
            }
        } else if (value instanceof LongValue) {
            TextValue text = new TextValue(value.getValue().toString());

            input.setValue(text);
        } else if (value instanceof TextValue) {
            input.setValue((TextValue) value);
        } else if (value instanceof NumericValue) {
            input.setText(value.asText());
        }
    }

    @Override
    public Value getValue() {
        return getSelectedValue();
    }

    public TextValue getSelectedValue() {
        if (expandOnGet) {
            resolveTokens();
        }
        return new TextValue(input.getText());
    }

    /** Other name of getSelectedValue: the filter text typed, with its tokens resolved. */
    public TextValue getFilterValue() {
        return getSelectedValue();
    }

    /**
     * Throws a ClassCastException if the context column is not a CodeField.
     */
    final CodeField getBaseField() {
        return (CodeField) super.getContext().column;
    }

    /**
     * Does nothing unless the column has codes. For example, "!12, 3-7, ab" keeps the "!", formats
     * 12 with the mask of the table's auxiliary field, and keeps "3-7" and "ab" trimmed but
     * otherwise as typed. A single code whose formatted form is empty is dropped.
     */
    final void resolveTokens() {
        if (!getBaseField().hasCodes) {
            return;
        }

        String text = input.getText();

        StringBuilder newText = new StringBuilder();

        // a leading "!" is kept in front of the whole list
        if (text.startsWith("!")) {
            text = text.substring(1);
            newText = new StringBuilder("!");
        }

        String[] tokens = text.split(",");

        for (String token : tokens) {
            if (token.trim().length() > 0) {
                boolean text2 = false;
                // A token with any ASCII letter is kept unchanged, so a letter anywhere, even
                // before a colon, stops both the prefix split and the mask formatting.
                for (char c : token.trim().toLowerCase().toCharArray()) {
                    if (c >= 'a' && c <= 'z') {
                        text2 = true;
                        break;
                    }
                }

                if (text2) {
                    newText.append(token.trim()).append(", ");
                    continue;
                }

                // Text up to the first colon is copied as is, untrimmed, and only the part after
                // it is formatted; a colon at position 0 is not treated as a prefix.
                int pos = token.indexOf(":");
                if (pos > 0) {
                    newText.append(token, 0, pos + 1);
                    token = token.substring(pos+1);
                }


                // single codes are formatted with the table's mask, ranges are kept as typed
                if (!token.contains("-")) {
                    String res2 = MaskFormatter2.formatWithMask(token.trim(), ((AttachmentBaseTable) getBaseField().getOwner()).getAuxiliaryField());

                    if (res2.length() > 0) {
                        newText.append(res2).append(", ");
                    }
                } else {
                    newText.append(token.trim()).append(", ");
                }
            }
        }

        // Only the last separator is removed; an empty result still replaces the input with empty
        // text.
        if (newText.toString().endsWith(", ")) {
            newText = new StringBuilder(newText.substring(0, newText.length() - 2));
        }
        input.setValue(new TextValue(newText.toString()));
    }

    /**
     * Searches the table's auxiliary field for the typed text as a NumericValue and leaves out
     * inactive rows when the table has an inactive field. The first match replaces the text; with
     * no match, or on any exception (which is printed), the text is left as it was.
     */
    public void autoFillFirst() {
        try {
            if (getContext() != null && getBaseField() != null) {
                AttachmentBaseTable table = (AttachmentBaseTable) getBaseField().getOwner();
                Vector fields = new Vector();
                fields.add(new FilterCondition(table.getAuxiliaryField()));

                Vector nodes = new Vector();
                if (table.getInactiveField() != null) {
                    nodes.add(new FilterNode(new FilterCondition(table.getInactiveField()), new BooleanValue(false)));
                }


                Vector res = DatabaseSession.getInstance().searchFirst(table, fields, new NumericValue(input.getText()), nodes);

                if (res != null && res.size() > 0) {
                    input.setText(((Value) res.firstElement()).asText());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same query as autoFillFirst() but through searchAll(); still only the first returned value
     * is written into the input.
     */
    public void autoFillAll() {
        try {
            if (getContext() != null && getBaseField() != null) {
                AttachmentBaseTable table = (AttachmentBaseTable) getBaseField().getOwner();
                Vector fields = new Vector();
                fields.add(new FilterCondition(table.getAuxiliaryField()));

                Vector nodes = new Vector();
                if (table.getInactiveField() != null) {
                    nodes.add(new FilterNode(new FilterCondition(table.getInactiveField()), new BooleanValue(false)));
                }


                Vector res = DatabaseSession.getInstance().searchAll(table, fields, new NumericValue(input.getText()), nodes);

                if (res != null && res.size() > 0) {
                    input.setText(((Value) res.firstElement()).asText());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
