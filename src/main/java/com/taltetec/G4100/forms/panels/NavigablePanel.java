/*
 * Builds a filter row around a TokenListPanel, followed by "anterior" and "siguiente" image
 * buttons in one ButtonBarPanel. For a CodeField column with codes, an IntegerField is placed
 * between the list and the buttons. Each button acts on controls index 0. It then replays
 * focusLost on that field's input focus listeners, so those listeners react as if the user had
 * left the field.
 */
package com.taltetec.G4100.forms.panels;

import com.taltetec.G4100.field.CodeField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.field.IntegerField;
import com.taltetec.G4100.ui.field.TokenListPanel;
import com.taltetec.G4100.ui.panels.ButtonBarPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ImageButton;

/**
 * Editor de filtro con botones anterior y siguiente.
 */
public class NavigablePanel extends BasePanel {

    public NavigablePanel(FilterCondition condition) {

        labels.add(new HelpLabel(condition));
        controls.add(new TokenListPanel(condition));
        ButtonBarPanel buttons = new ButtonBarPanel();
        buttons.addChild(controls.lastElement().getComponent());
        // The cast is reached only after instanceof passes, because && short-circuits. Other
        // columns get just the TokenListPanel, so controls holds one or two entries.
        if (condition.column instanceof CodeField && ((CodeField) condition.column).hasCodes) {
            controls.add(new IntegerField(condition));
            buttons.addChild(controls.lastElement().getComponent());
        }
        // The button height is toolbarHeight minus 4; for example, 24 when toolbarHeight is 28.
        ImageButton button = new ImageButton("anterior.png", ThemeManager.toolbarHeight - 4);
        button.setBorderWidth(1);
        button.setTooltip(Messages.get("anterior"));
        // The listener looks up controls.firstElement() at click time. The cast depends on the
        // TokenListPanel having been added first.
        button.addClickListener(e -> {
            ((TokenListPanel) controls.firstElement()).autoFillFirst();
            // The loop skips the first three focus listeners and calls focusLost with a null event
            // on each later one. With three or fewer listeners, nothing is called.
            for (int i = 3; i < controls.firstElement().getComponent().getInputComponent().getFocusListeners().length; i++) {
                controls.firstElement().getComponent().getInputComponent().getFocusListeners()[i].focusLost(null);
            }
        });
        buttons.addChild(button);
        button = new ImageButton("siguiente.png", ThemeManager.toolbarHeight - 4);
        button.setBorderWidth(1);
        button.setTooltip(Messages.get("siguiente"));
        // "siguiente" calls autoFillAll where "anterior" calls autoFillFirst, then replays the
        // same focus listeners.
        button.addClickListener(e -> {
            ((TokenListPanel) controls.firstElement()).autoFillAll();
            for (int i = 3; i < controls.firstElement().getComponent().getInputComponent().getFocusListeners().length; i++) {
                controls.firstElement().getComponent().getInputComponent().getFocusListeners()[i].focusLost(null);
            }
        });
        buttons.addChild(button);
        components.add(buttons);

    }

}
