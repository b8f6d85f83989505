/*
 * On a right-click, saves the view and shows a popup with three actions. Add refreshes the owner.
 * Copy lines from another record copies into the owner's ticket, using the selection's ListField
 * and the current line, and then refreshes the view. Import starts a GenericImporter on the kit
 * lines' field 0 for the current line.
 */
package com.taltetec.G4100.editor;

import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.tables.KitLines;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.sync.GenericImporter;
import com.taltetec.G4100.views.ContextMenu;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class RightClickAddMenuHandler extends MouseAdapter {
    final ContextMenu view;
    final SalesLineEditor3 owner;

    RightClickAddMenuHandler(SalesLineEditor3 owner, ContextMenu view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void mouseClicked(MouseEvent mouseEvent) {
        if (mouseEvent.getButton() == MouseEvent.BUTTON3) {
            // The view is saved before the menu appears, so every action starts from saved data.
            this.view.save();

            PopupMenuPanel popupMenuPanel = new PopupMenuPanel();
            popupMenuPanel.addChild(new ActionMenuItem(null, Messages.get("agregar"), actionEvent -> this.owner.refresh()));
            String um = Messages.get("copiarLineasDeOtraFicha");
            ContextMenu currentView = this.view;
            // The lambda reads getTicket, getSelection and currentLine when the item is chosen,
            // not when the menu is built.
            popupMenuPanel.addChild(new ActionMenuItem(null, um, actionEvent -> this.owner.copyToOtherTicket(this.owner.getTicket(), (ListField) this.owner.getSelection().field, this.owner.currentLine, actionEvent2 -> currentView.refresh())));
            popupMenuPanel.addChild(new ActionMenuItem(null, Messages.get("importar"), actionEvent -> {
                // Import does nothing when there is no current line or its key is not positive.
                if (this.owner.currentLine != null && this.owner.currentLine.getLong() > 0) {
                    new GenericImporter((ListField) KitLines.getKitLines().getField(0), this.owner.currentLine);
                }
            }));
            // The menu is placed in the list of lines, offset by 10, 10.
            popupMenuPanel.showAt(this.owner.toolbar.views, 10, 10);
        }
    }


}
