/*
 * Builds a filter row around a PageRangeEditor, followed by "anterior" and "siguiente" buttons
 * that call stepDown and stepUp on it. An IntegerField is added between the editor and the buttons
 * only when the column is a ListField whose source is an AttachmentBaseTable with an auxiliary
 * field that has codes. After each step, focusLost is replayed on the editor's input focus
 * listeners.
 */
package com.taltetec.G4100.forms.panels;

import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.field.IntegerField;
import com.taltetec.G4100.ui.field.PageRangeEditor;
import com.taltetec.G4100.ui.panels.ButtonBarPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ImageButton;

/**
 * Editor de filtro con botones anterior y siguiente.
 */
public class PagedFilter extends BasePanel {

    public PagedFilter(FilterCondition condition) {

        labels.add(new HelpLabel(condition));
        controls.add(new PageRangeEditor(condition));
        ButtonBarPanel buttons = new ButtonBarPanel();
        buttons.addChild(controls.lastElement().getComponent());
        // Each cast in this chain runs only after the matching instanceof check passes. When any
        // check fails, controls holds just the editor.
        if (condition.column instanceof ListField && ((ListField) condition.column).getSource() instanceof AttachmentBaseTable && ((AttachmentBaseTable) ((ListField) condition.column).getSource()).getAuxiliaryField().hasCodes) {
            controls.add(new IntegerField(condition));
            buttons.addChild(controls.lastElement().getComponent());
        }
        ImageButton button = new ImageButton("anterior.png", ThemeManager.toolbarHeight - 4);
        button.setBorderWidth(1);
        button.setTooltip(Messages.get("anterior"));
        // The click looks up controls.firstElement() when it fires, and the cast requires the
        // PageRangeEditor to stay at index 0.
        button.addClickListener(e -> {
            ((PageRangeEditor) controls.firstElement()).stepDown();
            // The first three focus listeners are skipped. Every later one gets focusLost with a
            // null event, so each must accept null; if there are three or fewer, nothing runs.
            for (int i = 3; i < controls.firstElement().getComponent().getInputComponent().getFocusListeners().length; i++) {
                controls.firstElement().getComponent().getInputComponent().getFocusListeners()[i].focusLost(null);
            }
        });
        buttons.addChild(button);
        button = new ImageButton("siguiente.png", ThemeManager.toolbarHeight - 4);
        button.setBorderWidth(1);
        button.setTooltip(Messages.get("siguiente"));
        button.addClickListener(e -> {
            ((PageRangeEditor) controls.firstElement()).stepUp();
            for (int i = 3; i < controls.firstElement().getComponent().getInputComponent().getFocusListeners().length; i++) {
                controls.firstElement().getComponent().getInputComponent().getFocusListeners()[i].focusLost(null);
            }
        });
        buttons.addChild(button);
        components.add(buttons);

    }

}
