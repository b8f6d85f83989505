/*
 * Lays out a table's edit form as one row of panels plus a text tab and an appearance tab.
 * collectRowValues appends a panel for each item whose hasError() is false to the innermost last
 * vector of rowValues, in a fixed order that differs from the item indexes. Tabs are built by
 * appending a title to fieldTexts and a matching vector to fieldValues together. The SelectorPanel
 * for item 3 is given this builder along with its condition, and collectLinks only delegates to
 * ContextMenu.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.forms.panels.ActionRow;
import com.taltetec.G4100.forms.panels.ButtonPanel;
import com.taltetec.G4100.forms.panels.FieldRow;
import com.taltetec.G4100.forms.panels.FormPanel;
import com.taltetec.G4100.forms.panels.SelectorPanel;
import com.taltetec.G4100.forms.panels.SimpleFieldPanel;
import com.taltetec.G4100.forms.panels.TextFieldRow;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.AttachmentBaseTable;

import java.util.Vector;

/**
 * Builds the form panels for the fields of a table.
 */
public class ProfileFormBuilder extends ContextMenu
{
    /**
     * Constructor.
     *
     * @param source Table.
     */
    public ProfileFormBuilder(AttachmentBaseTable source)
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
        // Items 0, 1, 10 and 4 are added in that order as action rows; rowValues and its last row
        // must already be non-empty, or lastElement throws NoSuchElementException.
        if (!source.getItem(0).hasError()) {
            ((Vector) ((Vector) rowValues.lastElement()).lastElement()).add(new ActionRow(
                new FilterCondition(source.getItem(0))));
        }

        if (!source.getItem(1).hasError()) {
            ((Vector) ((Vector) rowValues.lastElement()).lastElement()).add(new ActionRow(
                new FilterCondition(source.getItem(1))));
        }

        if (!source.getItem(10).hasError()) {
            ((Vector) ((Vector) rowValues.lastElement()).lastElement()).add(new ActionRow(
                    new FilterCondition(source.getItem(10))));
        }

        if (!source.getItem(4).hasError()) {
            ((Vector) ((Vector) rowValues.lastElement()).lastElement()).add(new ActionRow(
                    new FilterCondition(source.getItem(4))));
        }

        // Items 5, 6, 7 and 18 follow as field rows in the same group.
        if (!source.getItem(5).hasError()) {
            ((Vector) ((Vector) rowValues.lastElement()).lastElement()).add(new FieldRow(
                new FilterCondition(source.getItem(5))));
        }

        if (!source.getItem(6).hasError()) {
            ((Vector) ((Vector) rowValues.lastElement()).lastElement()).add(new FieldRow(
                new FilterCondition(source.getItem(6))));
        }

        if (!source.getItem(7).hasError()) {
            ((Vector) ((Vector) rowValues.lastElement()).lastElement()).add(new FieldRow(
                new FilterCondition(source.getItem(7))));
        }

        if (!source.getItem(18).hasError()) {
            ((Vector) ((Vector) rowValues.lastElement()).lastElement()).add(new FieldRow(
                new FilterCondition(source.getItem(18))));
        }

        // Item 8 is a button panel and item 17 a text field row, both still in the first group.
        if (!source.getItem(8).hasError()) {
            ((Vector) ((Vector) rowValues.lastElement()).lastElement()).add(new ButtonPanel(
                new FilterCondition(source.getItem(8))));
        }

        if (!source.getItem(17).hasError()) {
            ((Vector) ((Vector) rowValues.lastElement()).lastElement()).add(new TextFieldRow(
                new FilterCondition(source.getItem(17))));
        }

        // A new group is opened only when item 3 is valid, so the selector sits alone in its own
        // group; if item 3 is invalid, no empty group is left behind.
        if (!source.getItem(3).hasError()) {
            ((Vector) rowValues.lastElement()).add(new Vector());
            ((Vector) ((Vector) rowValues.lastElement()).lastElement()).add(new SelectorPanel(
                new FilterCondition(source.getItem(3)), this));
        }

        // The text tab appears only when item 2 is valid; for example, with item 2 invalid,
        // fieldTexts grows by one entry, the appearance tab.
        if (!source.getItem(2).hasError()) {
            fieldTexts.add(Messages.get("texto"));
            fieldValues.add(new Vector());
            ((Vector) fieldValues.lastElement()).add(new Vector());
            ((Vector) ((Vector) fieldValues.lastElement()).lastElement()).add(new FormPanel(
                new FilterCondition(source.getItem(2))));
        }

        // The appearance tab is always added, even when items 9 and 11 to 16 are all invalid,
        // leaving a tab whose only group is empty.
        fieldTexts.add(Messages.get("aspecto"));
        fieldValues.add(new Vector());
        ((Vector) fieldValues.lastElement()).add(new Vector());

        // Items 9, 11, 12, 13 and 14 are text field rows in the appearance tab; item 10 is not
        // here because it was placed in the first row.
        if (!source.getItem(9).hasError()) {
            ((Vector) ((Vector) fieldValues.lastElement()).lastElement()).add(new TextFieldRow(
                new FilterCondition(source.getItem(9))));
        }

        if (!source.getItem(11).hasError()) {
            ((Vector) ((Vector) fieldValues.lastElement()).lastElement()).add(new TextFieldRow(
                new FilterCondition(source.getItem(11))));
        }

        if (!source.getItem(12).hasError()) {
            ((Vector) ((Vector) fieldValues.lastElement()).lastElement()).add(new TextFieldRow(
                new FilterCondition(source.getItem(12))));
        }

        if (!source.getItem(13).hasError()) {
            ((Vector) ((Vector) fieldValues.lastElement()).lastElement()).add(new TextFieldRow(
                new FilterCondition(source.getItem(13))));
        }

        if (!source.getItem(14).hasError()) {
            ((Vector) ((Vector) fieldValues.lastElement()).lastElement()).add(new TextFieldRow(
                new FilterCondition(source.getItem(14))));
        }

        // Items 15 and 16 close the appearance tab as simple field panels.
        if (!source.getItem(15).hasError()) {
            ((Vector) ((Vector) fieldValues.lastElement()).lastElement()).add(
                new SimpleFieldPanel(new FilterCondition(source.getItem(15))));
        }

        if (!source.getItem(16).hasError()) {
            ((Vector) ((Vector) fieldValues.lastElement()).lastElement()).add(
                new SimpleFieldPanel(new FilterCondition(source.getItem(16))));
        }
    }

    /**
     * Creates the link values.
     * @param rowValues Vector with values of rows.
     * @param rowValuesAlt Vector with values of rows (alt vector).
     */
    @Override
    protected void collectLinks(Vector rowValues, Vector rowValuesAlt)
    {
        // Delegates unchanged, so links are collected exactly as ContextMenu does it.
        super.collectLinks(rowValues, rowValuesAlt);
    }
}
