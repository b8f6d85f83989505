/*
 * On a right click, saves the view and shows a popup for a LineItemsController with three items,
 * labelled from Messages. The items refresh the owner, copy lines through copyToOtherTicket, or
 * import through GenericImporter. Each action runs only when its item is chosen.
 */
package com.taltetec.G4100.editor;

import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.tables.ManufacturingLines;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.sync.GenericImporter;
import com.taltetec.G4100.views.ContextMenu;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class RightClickMenuListener extends MouseAdapter {

    final LineItemsController owner;
    final ContextMenu view;

    RightClickMenuListener(LineItemsController owner, ContextMenu view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void mouseClicked(MouseEvent mouseEvent) {
        // Only BUTTON3 opens the menu, and the save runs before the menu appears, whether or not
        // an item is then chosen.
        if (mouseEvent.getButton() == MouseEvent.BUTTON3) {
            view.save();
            PopupMenuPanel model = new PopupMenuPanel();
            // The copy action's callback uses this reference to refresh the view once copying
            // finishes.
            final ContextMenu finalView = view;

            ActionMenuItem addItem = new ActionMenuItem(null, Messages.get("agregar"), action -> {
                owner.refresh();

            });
            ActionMenuItem copyItem = new ActionMenuItem(null, Messages.get("copiarLineasDeOtraFicha"), action -> {

                // The selected column is cast to ListField, so the selection must hold a ListField
                // column for the copy to start.
                owner.copyToOtherTicket(owner.getTicket(), (ListField) owner.getSelection().column, owner.currentLine, action1 -> finalView.refresh());
            });
            ActionMenuItem importar = new ActionMenuItem(null, Messages.get("importar"), action -> {

                // Import needs a current line with a positive id; otherwise choosing the item does
                // nothing.
                if (owner.currentLine != null && owner.currentLine.getId() > 0) {
                    new GenericImporter((ListField) ManufacturingLines.getManufacturingLines().getItem(0), owner.currentLine);
                }

            });
            model.addChild(addItem);
            model.addChild(copyItem);
            model.addChild(importar);
            // The popup appears at offset 10,10 from the owner's toolbar views, not at the mouse
            // position.
            model.showAt(owner.toolbar.views, 10, 10);

        }
    }
}
