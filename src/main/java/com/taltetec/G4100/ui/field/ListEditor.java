/*
 * Numeric entry for a reference into a catalog, read back as an int. Both constructors install a
 * length-limited numeric document and call initList, which attaches ListKeyHandler for the search
 * keys. For attachment tables, initList may add a preselection and enables drops. selections holds
 * filter nodes that ListKeyHandler passes to each search it opens.
 */
package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dnd.DragSupport;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.settings2.AbstractListSetting;
import com.taltetec.G4100.settings2.Setting;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.BaseTable;
import com.taltetec.G4100.tables.CatalogBase;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.transfer.OrganizableFlavor;
import com.taltetec.G4100.ui.filter.DocumentFactory;
import com.taltetec.G4100.ui.panels.TextFieldPanel;

import java.awt.datatransfer.DataFlavor;
import java.util.Vector;

import javax.swing.JTextField;

public class ListEditor extends BaseTextField {
    /**
     * The same panel that getInput returns; ListKeyHandler reads and writes it directly.
     */
    TextFieldPanel editor;
    /**
     * Filter nodes handed to the searches; initList adds at most one.
     */
    Vector selections = new Vector();

    public ListEditor(FilterCondition condition) {
        super(condition);
        editor = getInput();
        editor.setDocument3(DocumentFactory.createNumericDocument(condition.column.getType()));
        initList(((RelationField) condition.column).target);
    }

    public ListEditor(Setting setting) {
        super(setting);
        editor = getInput();
        editor.setDocument3(DocumentFactory.createNumericDocument(setting.maxLength));
        initList(((AbstractListSetting) setting).panel);
    }

    private void initList(CatalogBase list) {
        editor.textField().setHorizontalAlignment(JTextField.RIGHT);
        editor.addKeyListener7(new ListKeyHandler(this, list));

        // Only attachment tables get drop support, and only BaseTable ones a preselection; other
        // catalogs get just the key handler.
        if (list instanceof AttachmentBaseTable) {
            if (list instanceof BaseTable) {
                // Preselect using the first field that currently holds a value
                for (Object aField : list.fields) {
                    Setting f = (Setting) aField;
                    LongValue value = (LongValue) ValueCache.getValueOf(f);
                    if (value.isNotEmpty()) {
                        selections.add(new FilterNode(new FilterCondition(((BaseTable) list).getTablaColumn()), value));
                        break;
                    }
                }
            }

            // Data of the section's OrganizableFlavor dropped on the editor goes to
            // PickFirstClickHandler.
            DragSupport.enableDrop(editor, new PickFirstClickHandler(this, list), new DataFlavor[]{new OrganizableFlavor((Section) list)});
        }
    }

    @Override
    public void clear2() {
        editor.clear();
    }

    @Override
    public void setValue2(Value c) {
        // A reference shows its range's display text, numeric kinds show their value as text, and
        // text is shown as is; any other type leaves the editor unchanged.
        if (c instanceof ReferenceValue) {
            TextValue text = new TextValue(((ReferenceValue) c).getRange().getDisplayText());
            editor.setValue4(text);
        } else if (c instanceof LongValue) {
            editor.setValue4(new TextValue(c.getValue().toString()));
        } else if (c instanceof NumericValue) {
            editor.setValue4(new TextValue(c.getValue().toString()));
        } else if (c instanceof IntValue) {
            editor.setValue4(new TextValue(c.asText()));
        } else if (c instanceof TextValue) {
            editor.setValue4((TextValue) c);
        }
    }

    public IntValue readValue() {
        try {
            // Empty or non-digit text, or a number beyond the int range, gives 0; for example,
            // 3000000000 reads as 0.
            return new IntValue(Integer.parseInt(editor.getText5()));
        } catch (Exception e) {
            return new IntValue(0);
        }
    }

    @Override
    public Value getValue() {
        return readValue();
    }
}
