/*
 * Right-click handler for LineEditor offering add, copy and import items. Add calls the owner's
 * refresh, and copy calls copyToOtherTicket with the selected list column and current line,
 * refreshing the view when done. Import starts a generic importer on field 0 of the invoice
 * expense lines.
 */
package com.taltetec.G4100.editor;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.views.ContextMenu;
import com.taltetec.G4100.tables.InvoiceExpenseLines;

class ContextMenuOpener extends java.awt.event.MouseAdapter {

    final ContextMenu view;
    final LineEditor owner;

    ContextMenuOpener(LineEditor owner,ContextMenu view){

        this.owner=owner;
        this.view=view;

    }

    public void mouseClicked(java.awt.event.MouseEvent e)
    {
        if (e.getButton() == java.awt.event.MouseEvent.BUTTON3) {
            // Unlike the sale editor's menu, nothing is saved when the menu opens; the view is
            // saved only when import is chosen.
            final com.taltetec.G4100.ui.panels.PopupMenuPanel popupMenuPanel = new com.taltetec.G4100.ui.panels.PopupMenuPanel();
            popupMenuPanel.addChild(new com.taltetec.G4100.ui.panels.ActionMenuItem(null, Messages.get("agregar"), e1 -> owner.refresh()));
            popupMenuPanel.addChild(new com.taltetec.G4100.ui.panels.ActionMenuItem(null, Messages.get("copiarLineasDeOtraFicha"), e1 -> owner.copyToOtherTicket(owner.getTicket(), (com.taltetec.G4100.field.ListField) owner.getSelection().column, owner.currentLine, e2 -> view.refresh())));
            popupMenuPanel.addChild(new com.taltetec.G4100.ui.panels.ActionMenuItem(null, Messages.get("importar"), e1 -> {
                // The save comes before the line check, so choosing import stores the view even
                // when no importer is started.
                view.save();
                if (owner.currentLine != null && owner.currentLine.getValue5()>0)
                    new com.taltetec.G4100.sync.GenericImporter((com.taltetec.G4100.field.ListField) InvoiceExpenseLines.getInvoiceExpenseLines().getField(0),owner.currentLine);
            }));
            // Placed at offset (10, 10) in the owner panel's views component.
            popupMenuPanel.showAt(owner.panel.views, 10, 10);
        }
    }

}
