/*
 * Right-click handler for the sale line editor that saves the view and then pops up a three-item
 * menu. Add runs the owner's refresh, and copy calls copyToOtherTicket with the selected list
 * column and current line, refreshing the view in its callback. Import starts a generic importer
 * on field 0 of the consumption lines.
 */
package com.taltetec.G4100.editor;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.views.ContextMenu;
import com.taltetec.G4100.tables.ConsumptionLine;

class ContextMenuBuilder extends java.awt.event.MouseAdapter {

    final ContextMenu view;
    final SaleLineEditor owner;

    ContextMenuBuilder(SaleLineEditor owner, ContextMenu view){

        this.owner=owner;
        this.view=view;

    }

    public void mouseClicked(java.awt.event.MouseEvent e)
    {
        if (e.getButton() == java.awt.event.MouseEvent.BUTTON3) {
            // Saving happens on every right click, before any item is chosen, even if the menu is
            // then dismissed.
            view.save();
            final com.taltetec.G4100.ui.panels.PopupMenuPanel popupMenuPanel = new com.taltetec.G4100.ui.panels.PopupMenuPanel();
            popupMenuPanel.addChild(new com.taltetec.G4100.ui.panels.ActionMenuItem(null, Messages.get("agregar"), e1 -> owner.refresh()));
            // The selected column is cast to ListField, and the last lambda is the completion
            // callback that refreshes the view.
            popupMenuPanel.addChild(new com.taltetec.G4100.ui.panels.ActionMenuItem(null, Messages.get("copiarLineasDeOtraFicha"), e1 -> owner.copyToOtherTicket(owner.getTicket(), (com.taltetec.G4100.field.ListField) owner.getSelection().column, owner.currentLine, e2 -> view.refresh())));
            popupMenuPanel.addChild(new com.taltetec.G4100.ui.panels.ActionMenuItem(null, Messages.get("importar"), e1 -> {
                // Importing needs a current line with a positive getValue5; otherwise the item
                // does nothing.
                if (owner.currentLine != null && owner.currentLine.getValue5()>0)
                    new com.taltetec.G4100.sync.GenericImporter((com.taltetec.G4100.field.ListField) ConsumptionLine.getInstance().getField(0),owner.currentLine);
            }));
            // Shown at offset (10, 10) within the form panel's views component.
            popupMenuPanel.showAt(owner.formPanel.views, 10, 10);
        }
    }

}
