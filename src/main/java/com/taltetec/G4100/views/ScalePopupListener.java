/*
 * The same right-click weight popup for a DocumentDetailPanel. Only in mode 1, it offers a scale
 * item when the cached puerto_bascula setting is non-empty, and it always offers an articles item.
 * These call the panel's readScaleWeight and calculateLineWeights.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.forms.panels.ComboBoxPanel;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ScalePopupListener extends MouseAdapter {
    final DocumentDetailPanel owner;

    ScalePopupListener(DocumentDetailPanel panel) {
        super();
        owner = panel;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getButton() == MouseEvent.BUTTON3) {
            // Display menu on right-click
            if (owner.mode == 1) {
                PopupMenuPanel pop = new PopupMenuPanel();
                // An empty port setting hides the scale item, leaving articles as the only choice.
                if ((!((String) ValueCache.getByName("puerto_bascula").getValue()).isEmpty())) {
                    pop.addChild(new ActionMenuItem(null, Messages.get("bascula"), c -> owner.readScaleWeight()));
                }
                pop.addChild(new ActionMenuItem(null, Messages.get("articulos"), c -> owner.calculateLineWeights()));
                // scaleWeightField must be a ComboBoxPanel; the popup is anchored to its combo.
                pop.showAt(((ComboBoxPanel) owner.scaleWeightField).combo, 10, 10);
            }
        }
    }
}
