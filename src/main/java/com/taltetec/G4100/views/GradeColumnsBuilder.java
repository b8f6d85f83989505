/*
 * Lays out the form for an attachment-style table by appending row widgets for its non-filterable
 * fields into a caller-supplied nesting of panels, groups and rows. Fields fill two groups of the
 * current panel, then a new panel holds field 17, and field 14 becomes a separate notes tab. The
 * row type for each field (action, field, combo, text or form) is fixed here by field index, and
 * rows land in the order the checks run rather than by index.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.forms.panels.ActionRow;
import com.taltetec.G4100.forms.panels.ComboPanel;
import com.taltetec.G4100.forms.panels.FieldRow;
import com.taltetec.G4100.forms.panels.FormPanel;
import com.taltetec.G4100.forms.panels.TextFieldRow;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.AttachmentBaseTable;

import java.util.Vector;

public class GradeColumnsBuilder extends ContextMenu {
    public GradeColumnsBuilder(AttachmentBaseTable table) {
        super(table);
    }

    /**
     * Expects panels to hold at least one panel with at least one group. With an empty panels
     * vector or an empty last panel, lastElement throws NoSuchElementException.
     */
    @Override
    protected void collectRowValues(Vector panels, Vector tableFields, Vector oneToMany, Vector oneToManyPanel) {
        // A field gets a row only when isFilterable() is false. Each row is appended to the last
        // group of the last panel.
        if (!this.source.getField(0).isFilterable())
            ((Vector) ((Vector) panels.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(this.source.getField(0))));

        if (!this.source.getField(1).isFilterable())
            ((Vector) ((Vector) panels.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(this.source.getField(1))));

        if (!this.source.getField(2).isFilterable())
            ((Vector) ((Vector) panels.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(this.source.getField(2))));

        if (!this.source.getField(3).isFilterable())
            ((Vector) ((Vector) panels.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(this.source.getField(3))));

        if (!this.source.getField(4).isFilterable())
            ((Vector) ((Vector) panels.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(this.source.getField(4))));

        if (!this.source.getField(5).isFilterable())
            ((Vector) ((Vector) panels.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(this.source.getField(5))));

        if (!this.source.getField(6).isFilterable())
            ((Vector) ((Vector) panels.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(this.source.getField(6))));

        if (!this.source.getField(7).isFilterable())
            ((Vector) ((Vector) panels.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(this.source.getField(7))));

        // Field 16 is out of index order: it joins the first group after field 7 and before the
        // group break below.
        if (!this.source.getField(16).isFilterable())
            ((Vector) ((Vector) panels.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(this.source.getField(16))));

        ((Vector) panels.lastElement()).add(new Vector());

        // Once the new group is open, fields 8 to 13, then 18, 19 and 15 fill it in that order,
        // and 9 to 13 get combo panels.
        if (!this.source.getField(8).isFilterable())
            ((Vector) ((Vector) panels.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(this.source.getField(8))));

        if (!this.source.getField(9).isFilterable())
            ((Vector) ((Vector) panels.lastElement()).lastElement()).add(new ComboPanel(new FilterCondition(this.source.getField(9))));

        if (!this.source.getField(10).isFilterable())
            ((Vector) ((Vector) panels.lastElement()).lastElement()).add(new ComboPanel(new FilterCondition(this.source.getField(10))));

        if (!this.source.getField(11).isFilterable())
            ((Vector) ((Vector) panels.lastElement()).lastElement()).add(new ComboPanel(new FilterCondition(this.source.getField(11))));

        if (!this.source.getField(12).isFilterable())
            ((Vector) ((Vector) panels.lastElement()).lastElement()).add(new ComboPanel(new FilterCondition(this.source.getField(12))));

        if (!this.source.getField(13).isFilterable())
            ((Vector) ((Vector) panels.lastElement()).lastElement()).add(new ComboPanel(new FilterCondition(this.source.getField(13))));

        if (!this.source.getField(18).isFilterable())
            ((Vector) ((Vector) panels.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(this.source.getField(18))));

        if (!this.source.getField(19).isFilterable())
            ((Vector) ((Vector) panels.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(this.source.getField(19))));

        // Field 15 is the only text-field row. The group added right after it stays empty, because
        // the next step starts a new panel.
        if (!this.source.getField(15).isFilterable())
            ((Vector) ((Vector) panels.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(this.source.getField(15))));

        ((Vector) panels.lastElement()).add(new Vector());

        // Starts a second panel. The line after it gives the panel a first group, which receives
        // field 17 as an action row with the extra argument 100.
        panels.add(new Vector());

        ((Vector) panels.lastElement()).add(new Vector());

        if (!this.source.getField(17).isFilterable())
            ((Vector) ((Vector) panels.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(this.source.getField(17)), 100));

        // oneToMany (the tab titles) and oneToManyPanel stay index-aligned. The "notas" label
        // pairs with one tab holding a single form for field 14.
        if (!this.source.getField(14).isFilterable()) {
            // If field 14 is filterable, neither list grows, so the title and panel lists stay
            // aligned either way.
            oneToMany.add(Messages.get("notas"));
            oneToManyPanel.add(new Vector());
            ((Vector) oneToManyPanel.lastElement()).add(new Vector());
            ((Vector) ((Vector) oneToManyPanel.lastElement()).lastElement()).add(new FormPanel(new FilterCondition(this.source.getField(14))));
        }
    }
}
