/*
 * On a right click while the menu is in mode 1, pops up a weight menu over the combo of the menu's
 * invoiceActions. The scale item appears only when the cached puerto_bascula setting is a
 * non-empty string. The articles item is always added. Other buttons and modes do nothing.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.forms.panels.ComboBoxPanel;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ScaleMenuListener extends MouseAdapter {
    final ActionMenu outer;

    ScaleMenuListener(ActionMenu menu) {
        super();
        outer = menu;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getButton() == MouseEvent.BUTTON3) {
            // Display menu on right-click
            if (outer.mode == 1) {
                PopupMenuPanel pop = new PopupMenuPanel();
                if ((!((String) ValueCache.getByName("puerto_bascula").getValue()).isEmpty())) {
                    // The scale item reads the scale, the articles item sums the lines' article weights.
                    pop.addChild(new ActionMenuItem(null, Messages.get("bascula"), c -> outer.readScaleWeight()));
                }
                pop.addChild(new ActionMenuItem(null, Messages.get("articulos"), c -> outer.calculateLineWeights()));
                // invoiceActions is cast to ComboBoxPanel, and the popup is anchored to its combo
                // at offset (10, 10).
                pop.showAt(((ComboBoxPanel) outer.invoiceActions).combo, 10, 10);
            }
        }
    }
}
