/*
 * Context menu whose form shows fields 0 to 2 followed by a calendar on its own row. Its
 * refreshState points that calendar at the first selected id in mode 1 and clears it otherwise.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.forms.panels.ActionRow;
import com.taltetec.G4100.forms.panels.EmptyFilter;
import com.taltetec.G4100.forms.panels.TextFieldRow;
import com.taltetec.G4100.ui.panels.CalendarPanel;

import java.util.Vector;

public class SelectionActions extends ContextMenu {
    public SelectionActions(AttachmentBaseTable table) {
        super(table);
    }

    @Override
    protected void collectRowValues(Vector pages, Vector rows, Vector cells, Vector fields) {
        // All three fields go onto the last row of the last page, which must already exist.
        if (!source.getField(0).isHidden()) ((Vector) ((Vector) pages.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getField(0))));
        if (!source.getField(1).isHidden()) ((Vector) ((Vector) pages.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getField(1))));
        if (!source.getField(2).isHidden()) ((Vector) ((Vector) pages.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(source.getField(2))));

        // A new calendar is built on every call and placed on a new row of the last page.
        // refreshState uses the most recent one.
        selector = new CalendarPanel(false);

        ((Vector) pages.lastElement()).add(new Vector());
        ((Vector) ((Vector) pages.lastElement()).lastElement()).add(new EmptyFilter(selector));
    }

    /**
     * Null until collectRowValues runs, so refreshState must not be called before the form is
     * built.
     */
    CalendarPanel selector;

    @Override
    protected void refreshState() {
        // Mode 1 uses the first element of selection. Every other mode passes null, including mode
        // 3 with items in selection2.
        if (mode == 1) selector.setEvents((LongValue) selection.elementAt(0));
        else selector.setEvents((LongValue) null);
    }
}
