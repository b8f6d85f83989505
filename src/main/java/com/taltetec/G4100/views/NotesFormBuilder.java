/*
 * Lays out a table's edit form as nested vectors of field panels and adds a notes tab.
 * collectRowValues appends each panel to the innermost last vector of rowValues, skipping any item
 * whose hasError() is true, and opens new vectors to start a second group and a second row.
 * Several panels have a control switched off with setEnabled3(false) right after they are added.
 * The notes tab title and its panel vector are appended to fieldTexts and fieldValues together, so
 * the two lists grow in step.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.forms.panels.ActionRow;
import com.taltetec.G4100.forms.panels.BasePanel;
import com.taltetec.G4100.forms.panels.ComboBoxPanel;
import com.taltetec.G4100.forms.panels.ComboPanel;
import com.taltetec.G4100.forms.panels.FieldRow;
import com.taltetec.G4100.forms.panels.FormPanel;
import com.taltetec.G4100.forms.panels.ListPanel;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.AttachmentBaseTable;

import java.util.Vector;

/**
 * Builds the form panels for the fields of a table, with a notes tab.
 */
public class NotesFormBuilder extends ContextMenu
{
    /**
     * Constructor.
     *
     * @param source Table.
     */
    public NotesFormBuilder(AttachmentBaseTable source)
    {
        // The table becomes the source that collectRowValues reads its items from.
        super(source);
    }

    /**
     * Creates row and field values for AttachmentBaseTable.
     * @param rowValues Vector with values of rows.
     * @param rowValuesAlt Vector with values of rows (alt vector).
     * @param fieldTexts Vector with texts of fields
     * @param fieldValues Vector with values of fields
     */
    @Override
    protected void collectRowValues(
        Vector rowValues, Vector rowValuesAlt, Vector fieldTexts, Vector fieldValues)
    {
        // rowValues must hold a row whose last element is a vector, or lastElement throws
        // NoSuchElementException; item 0 goes into that innermost vector as a combo panel.
        if (!source.getItem(0).hasError()) {
            ((Vector) ((Vector) rowValues.lastElement()).lastElement()).add(new ComboPanel(
                new FilterCondition(source.getItem(0))));
        }

        if (!source.getItem(1).hasError()) {
            ((Vector) ((Vector) rowValues.lastElement()).lastElement()).add(new ComboPanel(
                new FilterCondition(source.getItem(1))));
        }

        // Item 2 is shown as a plain field row, unlike the combo panels before it.
        if (!source.getItem(2).hasError()) {
            ((Vector) ((Vector) rowValues.lastElement()).lastElement()).add(new FieldRow(
                new FilterCondition(source.getItem(2))));
        }

        // After the list panel for item 14 is added, the chained casts reach it again as the last
        // element and disable its last control; the panels disabled further down use their first
        // control instead.
        if (!source.getItem(14).hasError()) {
            ((Vector) ((Vector) rowValues.lastElement()).lastElement()).add(new ListPanel(
                new FilterCondition(source.getItem(14))));
            ((BaseField)((BasePanel)((Vector)((Vector)rowValues.lastElement()).lastElement()).lastElement()).getControls().lastElement()).setEnabled3(false);
        }

        // Item 3 ends the first group; the empty vector added just after it starts the second
        // group of the same row.
        if (!source.getItem(3).hasError()) {
            ((Vector) ((Vector) rowValues.lastElement()).lastElement()).add(new FieldRow(
                new FilterCondition(source.getItem(3))));
        }

        ((Vector) rowValues.lastElement()).add(new Vector());

        // From here on, items go into the second group in the order 4, 12, 13, 16, 17, 6, 5, 7,
        // which differs from their indexes.
        if (!source.getItem(4).hasError()) {
            ((Vector) ((Vector) rowValues.lastElement()).lastElement()).add(new ComboBoxPanel(
                new FilterCondition(source.getItem(4))));
        }

        // Items 12, 13, 16, 17 and 5 follow one pattern: add a combo box panel, then disable the
        // first control of the panel just added.
        if (!source.getItem(12).hasError()) {
            ((Vector) ((Vector) rowValues.lastElement()).lastElement()).add(new ComboBoxPanel(
                new FilterCondition(source.getItem(12))));
            ((BaseField)((BasePanel)((Vector)((Vector)rowValues.lastElement()).lastElement()).lastElement()).getControls().firstElement()).setEnabled3(false);
        }

        if (!source.getItem(13).hasError()) {
            ((Vector) ((Vector) rowValues.lastElement()).lastElement()).add(new ComboBoxPanel(
                new FilterCondition(source.getItem(13))));
            ((BaseField)((BasePanel)((Vector)((Vector)rowValues.lastElement()).lastElement()).lastElement()).getControls().firstElement()).setEnabled3(false);
        }

        if (!source.getItem(16).hasError()) {
            ((Vector) ((Vector) rowValues.lastElement()).lastElement()).add(new ComboBoxPanel(
                new FilterCondition(source.getItem(16))));
            ((BaseField)((BasePanel)((Vector)((Vector)rowValues.lastElement()).lastElement()).lastElement()).getControls().firstElement()).setEnabled3(false);
        }

        if (!source.getItem(17).hasError()) {
            ((Vector) ((Vector) rowValues.lastElement()).lastElement()).add(new ComboBoxPanel(
                new FilterCondition(source.getItem(17))));
            ((BaseField)((BasePanel)((Vector)((Vector)rowValues.lastElement()).lastElement()).lastElement()).getControls().firstElement()).setEnabled3(false);
        }

        // Items 6 and 7 keep their controls enabled.
        if (!source.getItem(6).hasError()) {
            ((Vector) ((Vector) rowValues.lastElement()).lastElement()).add(new ComboBoxPanel(
                new FilterCondition(source.getItem(6))));
        }

        if (!source.getItem(5).hasError()) {
            ((Vector) ((Vector) rowValues.lastElement()).lastElement()).add(new ComboBoxPanel(
                new FilterCondition(source.getItem(5))));
            ((BaseField)((BasePanel)((Vector)((Vector)rowValues.lastElement()).lastElement()).lastElement()).getControls().firstElement()).setEnabled3(false);
        }

        if (!source.getItem(7).hasError()) {
            ((Vector) ((Vector) rowValues.lastElement()).lastElement()).add(new ComboBoxPanel(
                new FilterCondition(source.getItem(7))));
        }

        ((Vector) rowValues.lastElement()).add(new Vector());
        // A new row with its own group is opened, so item 8 lands on a second row; the empty group
        // added just before stays at the end of the first row.
        rowValues.add(new Vector());
        ((Vector) rowValues.lastElement()).add(new Vector());

        if (!source.getItem(8).hasError()) {
            ((Vector) ((Vector) rowValues.lastElement()).lastElement()).add(new ActionRow(
                new FilterCondition(source.getItem(8))));
        }

        // The notes tab exists only when item 9 is valid; otherwise neither fieldTexts nor
        // fieldValues changes.
        if (!source.getItem(9).hasError()) {
            fieldTexts.add(Messages.get("notas"));
            // The tab value is a vector holding one group that holds the form panel for item 9.
            fieldValues.add(new Vector());
            ((Vector) fieldValues.lastElement()).add(new Vector());
            ((Vector) ((Vector) fieldValues.lastElement()).lastElement()).add(new FormPanel(
                new FilterCondition(source.getItem(9))));
        }
    }
}
