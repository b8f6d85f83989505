/*
 * A form field made of a right-aligned numeric code box and an image panel showing the matching
 * record's description, backed by the ListField's source table. setValue2 accepts a key or a
 * ReferenceValue, and shows only a positive key whose description is non-empty; anything else
 * clears the field. getValue parses the box text, so the typed text, not currentCode, is what the
 * field returns. Listeners in this package read and write currentCode, criteria and codeField
 * directly. Focus loss looks up typed codes, F-keys and double-clicks open searches, and typed
 * letters open suggestions.
 */
package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.dashboard.FieldTooltip;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.search.AccountSearch;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.TablaBase;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.filter.DocumentFactory;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.ImagePanel;
import com.taltetec.G4100.ui.panels.TextFieldPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;

import javax.swing.SwingConstants;

/** Numeric code field with auxiliary description display and lookup. */
public class SearchPanel extends BaseField {
    public TextFieldPanel codeField;
    /** The entry of this field; the record window adds its filter and history entries to its menu. */
    public TextFieldPanel editor;
    ImagePanel descriptionField;
    /**
     * Last code accepted by setValue2 or by the focus-loss listener; the box text is compared with
     * it so that an unchanged field is not looked up again on focus loss.
     */
    String currentCode;
    /**
     * The column of the FilterCondition, cast to ListField; its getSource() table supplies
     * descriptions and is what every search runs over.
     */
    ListField source;
    /** Filter nodes this field's searches apply besides the list's own (a kind 2 list's parent record); loadRecords sets them. */
    java.util.Vector criteria = new java.util.Vector();

    public SearchPanel(FilterCondition column) {
        super(column, new WatermarkedPanel());
        this.source = (ListField) column.column;
        // For attachment tables the auxiliary field's type is used, and 9 for other sources; the
        // same choice also builds the numeric document below.
        this.codeField = new TextFieldPanel(source.getSource() instanceof AttachmentBaseTable ? ((AttachmentBaseTable) source.getSource()).getAuxiliaryField().getType() : 9);
        editor = codeField;
        
        // Add "Search" option to context menu for SearchPanel
        this.codeField.contextMenu.add(new ActionMenuItem(null, Messages.get("buscar"), evt -> {
            // The lambda reads the criteria field when the item is clicked, so it uses whatever
            // loadRecords last stored.
            ReferenceValue record = AccountSearch.search(source.getSource(), criteria);
            if (record != null) {
                setValue((Value) record.getKey());
            }
        }));
        
        codeField.setDocument(DocumentFactory.createNumericDocument(source.getSource() instanceof AttachmentBaseTable ? ((AttachmentBaseTable) source.getSource()).getAuxiliaryField().getType() : 9));
        codeField.textField().setHorizontalAlignment(SwingConstants.RIGHT);

        descriptionField = new ImagePanel(null);
        descriptionField.setImageSize(ThemeManager.toolbarHeight, ThemeManager.toolbarHeight);
        getComponent().applyLayout(new GridBagLayout());
        // Code box in column 0 with a 5-pixel right gap, description image in column 1; neither
        // stretches, since both weights are 0 and fill is NONE.
        getComponent().addChild(codeField, new GridBagConstraints(0, 0, 1, 1, 0, 0d, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
        getComponent().addChild(descriptionField, new GridBagConstraints(1, 0, 1, 1, 0, 0d, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        codeField.addFieldFocusListener(new CodeFocusLostListener(this));
        codeField.addFieldKeyListener(new SearchKeyListener(this));

        // The setting is read once, at construction; the double-click search is added only when it
        // is true.
        if ((Boolean) ValueCache.getByName("g4100.tactil").getValue()) {
            codeField.addFieldMouseListener(new SearchDoubleClickListener(this));
        }

        codeField.contextMenu.add(new ActionMenuItem(null, Messages.get("ayuda"), evt -> {
            FieldTooltip.showFieldTooltip(getContext().column, getComponent());
        }));

        // Coexists with SearchKeyListener: this one acts only on typed letters in keyTyped, the
        // other only on F2 to F4 in keyPressed.
        codeField.addFieldKeyListener(new SearchTypeAheadListener(this));
    }

    /** Keeps the searches to the records these filter nodes match, replacing the previous ones, as RecordSearchPanel.loadRecords. */
    public void loadRecords(java.util.Vector filters) {
        // Keeps the caller's vector itself, so later changes to it affect this field's searches.
        criteria = filters;
    }

    @Override
    public void clear2() {
        codeField.clear();
        descriptionField.setImage((ImageValue) null);
        // Reset to empty so that the next focus loss with any non-empty text counts as a change.
        currentCode = "";
    }

    @Override
    public void restoreValue() {
        super.restoreValue();
        codeField.selectAll();
    }

    @Override
    public void setValue2(Value value) {
        // A ReferenceValue is unwrapped to its key; a value that is not a LongValue after this
        // step is ignored and leaves the field unchanged.
        if (value instanceof ReferenceValue) {
            value = ((ReferenceValue) value).getKey();
        }
        if (value instanceof LongValue) {
            long key = ((LongValue) value).getLong();
            // Example: key 15 whose table text is non-empty shows "15" in the box with its
            // description image; key 0, a negative key, or a key with empty text clears the field.
            if (key > 0) {
                String description = ((TablaBase) source.getSource()).valueAt(new LongValue(key)).asText();
                if (description.length() > 0) {
                    currentCode = String.valueOf(key);
                    codeField.setText(currentCode);
                    codeField.selectAll();
                    descriptionField.setImage(((TablaBase) source.getSource()).describe((LongValue) value));
                    descriptionField.setTooltip(new TextValue(description));
                } else {
                    clearValue();
                }
            } else {
                clearValue();
            }
        }
    }

    @Override
    public Value getValue() {
        return currentValue();
    }

    /**
     * Empty or non-numeric text gives 0 instead of throwing; SearchKeyListener's F4 branch treats
     * 0 as no record.
     */
    public LongValue currentValue() {
        try {
            return new LongValue(Long.parseLong(codeField.getText()));
        } catch (Exception e) {
            return new LongValue(0);
        }
    }

    @Override
    public void reset() {
        codeField.focusField();
    }

    @Override
    public void addFocusListener2(FocusListener focusListener) {
        codeField.addFieldFocusListener(focusListener);
    }

    @Override
    public void addKeyListener2(KeyListener keyListener) {
        codeField.addFieldKeyListener(keyListener);
    }

    @Override
    public void attachListeners() {
        codeField.resetKeyListeners();
    }

    @Override
    public void onActivate() {
        codeField.selectAll();
    }
}
