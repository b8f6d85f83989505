/*
 * Gives a NewsPanel inside a ShortcutPanel2 a right-click context menu. Each menu action calls
 * back into the owner to delete this entry, clear every entry, or save or reload the default or
 * user layout.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.app.text.Messages;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ItemPopupListener extends MouseAdapter {
    final NewsPanel entry;
    final ShortcutPanel2 owner;
    ItemPopupListener(ShortcutPanel2 owner, NewsPanel entry) {
        this.owner = owner;
        this.entry = entry;
    }
    @Override
    public void mouseClicked(MouseEvent e) {
        // Only BUTTON3 clicks react. A fresh menu is built on each such click, so no menu state
        // carries over between clicks.
        if(e.getButton() == MouseEvent.BUTTON3) {
            var popup = new PopupMenuPanel();
            popup.addChild(new ActionMenuItem(null, Messages.get("borrar"), (ActionEvent e2) -> {
                // Display removal comes first, then the items list. The host's updateUI runs last,
                // so the refresh happens after the entry is gone from both.
                owner.removeItem(entry);
                owner.items.remove(entry);
                owner.host.updateUI();
            }));
            popup.addChild(new ActionMenuItem(null, Messages.get("borrarTodo"), (ActionEvent e2) -> {
                owner.clearAll();
                owner.host.updateUI();
                owner.items.removeAllElements();
            }));
            popup.addChild(new ActionMenuItem(null, Messages.get("guardarPorDefecto"), (ActionEvent e2) -> {
                owner.resetLayout();
            }));
            popup.addChild(new ActionMenuItem(null, Messages.get("recargarPorDefecto"), (ActionEvent e2) -> {
                owner.loadDefaultLayout();
            }));
            popup.addChild(new ActionMenuItem(null, Messages.get("guardarUsuario"), (ActionEvent e2) -> {
                owner.saveLayout();
            }));
            popup.addChild(new ActionMenuItem(null, Messages.get("recargarUsuario"), (ActionEvent e2) -> {
                owner.reload();
            }));
            // The event's click coordinates become the menu position relative to the entry's
            // header button, not to the panel.
            popup.showAt(entry.getHeaderButton(), e.getX(), e.getY());
        }
    }
}
