/*
 * Text field holding a comma-separated list of references to catalog records, optionally prefixed
 * with '!'. The constructor installs a right-aligned date-time document, DataKeyAdapter for
 * function-key pickers and DataFocusAdapter for formatting on focus loss. For attachment tables it
 * also accepts dropped records through DataSelectionCallback. updateText normalises the list; it
 * runs when focus is lost and before every value read.
 */
package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dnd.DragSupport;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.report.MaskFormatter2;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.CatalogBase;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.transfer.OrganizableFlavor;
import com.taltetec.G4100.ui.filter.DocumentFactory;
import com.taltetec.G4100.ui.panels.TextFieldPanel;

import javax.swing.SwingConstants;
import java.awt.datatransfer.DataFlavor;

/**
 * Campo de texto para una lista de valores separados por comas
 * que hacen referencia a los registros de un catalogo.
 */
public class DataTextField extends BaseTextField {

    /**
     * Cached result of getInput, shared with the key adapter and the drop callback so they can
     * read and write the text.
     */
    TextFieldPanel input;

    public DataTextField(final FilterCondition condition) {
        super(condition);

        input = getInput();

        input.setDocument3(DocumentFactory.createDateTimeDocument());
        input.textField().setHorizontalAlignment(SwingConstants.RIGHT);
        input.addKeyListener7(new DataKeyAdapter(this));
        input.addFocusListener5(new DataFocusAdapter(this));

        // permite soltar registros de la tabla sobre el campo
        CatalogBase baseFilter = getSource().filter;

        // Drops are enabled only for attachment tables, the only catalogs DataSelectionCallback
        // can query.
        if (baseFilter instanceof AttachmentBaseTable) {
            DragSupport.enableDrop(input, new DataSelectionCallback(this, baseFilter),
                    new DataFlavor[] {new OrganizableFlavor((Section) baseFilter)} );
        }
    }

    @Override
    public void clear2() {
        input.clear();
    }

    @Override
    public void setValue2(Value val) {
        // Each supported value type is shown as text; values of other types are ignored and the
        // text is left unchanged.
        if (val instanceof ReferenceValue) {
            TextValue text = new TextValue(((ReferenceValue) val).getRange().getText());
            input.setValue4(text);
        } else if (val instanceof LongValue) {
            input.setValue4(new TextValue(val.getValue().toString()));
        } else if (val instanceof NumericValue) {
            input.setValue4(new TextValue(val.getValue().toString()));
        } else if (val instanceof TextValue) {
            input.setValue4((TextValue) val);
        }
    }

    /**
     * Precondition: the condition's column must be a LookupField, or this cast fails in the
     * constructor.
     */
    final LookupField getSource() {
        return (LookupField) super.getContext().column;
    }

    public TextValue getValue4() {
        // The list is normalised before reading, so the returned value matches what updateText
        // writes back.
        updateText();
        return new TextValue(input.getText5());
    }

    /**
     * Formatea cada elemento de la lista separada por comas segun el
     * campo auxiliar de la tabla. Conserva el prefijo '!' y deja tal
     * como se escriben los elementos que contienen guiones (-).
     */
    final void updateText() {
        // Formatting applies only when the table's auxiliary field is multiValued; otherwise the
        // text is kept as typed.
        if ( (getSource().filter instanceof AttachmentBaseTable) &&
                ((AttachmentBaseTable) getSource().filter).getAuxiliaryField().multiValued ) {
            String text = input.getText5();
            StringBuilder nw = new StringBuilder();

            // The leading '!' is held aside so it is not fed to the mask, and it is put back
            // first.
            if (text.startsWith("!")) {
                text = text.substring(1);
                nw = new StringBuilder("!");
            }

            for (String in : text.split(",")) {
                // Items containing a hyphen are kept as typed apart from trimming; the rest are
                // formatted with the auxiliary field's mask.
                if (in.contains("-")) {
                    nw.append(in.trim()).append(", ");
                } else {
                    String out = MaskFormatter2.formatWithMask(in.trim(), ((AttachmentBaseTable) getSource().filter).getAuxiliaryField());

                    // Items whose formatted text is empty are dropped, which removes empty entries
                    // such as the one between ",,".
                    if (out.length() > 0) {
                        nw.append(out).append(", ");
                    }
                }
            }

            // For example, "!7, 2-4" becomes "!" + mask("7") + ", 2-4, ", and the trailing ", " is
            // then cut off.
            if (nw.toString().endsWith(", ")) {
                nw = new StringBuilder(nw.substring(0, nw.length() - 2));
            }

            input.setValue4(new TextValue(nw.toString()));
        }
    }

    @Override
    public Value getValue() {
        return getValue4();
    }
}
