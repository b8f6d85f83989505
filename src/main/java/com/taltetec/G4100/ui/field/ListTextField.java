/*
 * Text field for a single value chosen from a catalog, built either from a filter condition over a
 * LookupField or from a list Setting. Both constructors install a numeric document and then call
 * setup, which wires ListKeyAdapter to the given catalog. For attachment tables, setup also
 * enables drops through ListSelectionCallback. The selections vector is filled once in setup and
 * read by the key adapter's searches.
 */
package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dnd.DragSupport;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.settings2.AbstractListSetting;
import com.taltetec.G4100.settings2.Setting;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.BaseTable;
import com.taltetec.G4100.tables.CatalogBase;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.transfer.OrganizableFlavor;
import com.taltetec.G4100.ui.filter.DocumentFactory;
import com.taltetec.G4100.ui.panels.TextFieldPanel;

import javax.swing.SwingConstants;
import java.awt.datatransfer.DataFlavor;
import java.util.Iterator;
import java.util.Vector;

/**
 * Especializacion de un campo de texto para la entrada de valores
 * de una lista.
 */
public class ListTextField extends BaseTextField {

    TextFieldPanel input;
    /**
     * Filter nodes passed to every search in ListKeyAdapter. It is empty unless setup finds a
     * non-empty cached setting value.
     */
    Vector selections = new Vector();

    public ListTextField(final FilterCondition condition) {
        super(condition);

        input = getInput();
        // The numeric document is sized by the column type, unlike BaseTextField, which caps the
        // panel capacity at 80.
        input.setDocument3(DocumentFactory.createNumericDocument(condition.column.getType()));

        // Precondition: the column must be a LookupField, whose filter is the catalog browsed.
        setup(((LookupField) condition.column).filter);
    }

    public ListTextField(final Setting setting) {
        super(setting);

        input = getInput();
        input.setDocument3(DocumentFactory.createNumericDocument(setting.maxLength));

        // Precondition: the setting must be an AbstractListSetting, whose panel is the catalog
        // browsed.
        setup(((AbstractListSetting) setting).panel);
    }

    /**
     * Conecta los gestores del navegador correspondientes
     */
    private void setup(CatalogBase baseFilter) {
        input.textField().setHorizontalAlignment(SwingConstants.RIGHT);

        input.addKeyListener7(new ListKeyAdapter(this, baseFilter));

        if (baseFilter instanceof AttachmentBaseTable) {
            // Agrega los valores necesarios segun las condiciones de los Settings
            if (baseFilter instanceof BaseTable) {
                // Each field of the table is read as a Setting and looked up in ValueCache; a
                // non-LongValue result would fail the cast.
                for (Iterator i = baseFilter.fields.iterator(); i.hasNext(); ) {
                    LongValue result = (LongValue) ValueCache.getValueOf((Setting) i.next());

                    // The first non-empty cached value becomes a condition on the table's column.
                    if (result.isNotEmpty()) {
                        // agrega la condicion externa a la seleccion
                        selections.add(new FilterNode(
                                new FilterCondition(
                                        ((BaseTable) baseFilter).getTablaColumn()),
                                result));
                        // Stopping here keeps at most one condition in selections.
                        break;
                    }
                }
            }

            DragSupport.enableDrop(input, new ListSelectionCallback(this, baseFilter) , new DataFlavor[] {new OrganizableFlavor((Section) baseFilter)} );
        }
    }

    @Override
    public void clear2() {
        input.clear();
    }

    @Override
    public void setValue2(Value val) {
        // Supported value types are shown as text; values of any other type leave the input
        // unchanged.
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
     * The raw text is returned without any formatting, unlike DataTextField.getValue4.
     */
    public TextValue getValue3() {
        return new TextValue(input.getText5());
    }

    @Override
    public Value getValue() {
        return getValue3();
    }
}
