/*
 * Attaches a right-click menu to a HeaderedPanel row owned by a ShortcutPanel2. The menu's actions
 * all delegate to the owner: removing this row, clearing all rows, and saving or reloading the
 * default and user layouts.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.app.text.Messages;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class RowPopupListener2 extends MouseAdapter {
    final HeaderedPanel row;
    final ShortcutPanel2 owner;
    RowPopupListener2(ShortcutPanel2 owner, HeaderedPanel row) {
        this.owner = owner;
        this.row = row;
    }
    @Override
    public void mouseClicked(MouseEvent e) {
        // Clicks with other buttons are ignored. Every right-click creates a new PopupMenuPanel,
        // so menus are not reused.
        if(e.getButton() == MouseEvent.BUTTON3) {
            var popup = new PopupMenuPanel();
            popup.addChild(new ActionMenuItem(null,  Messages.get("borrar"), (ActionEvent e2) -> {
                // The row leaves the owner's display and then its items list. Refreshing the host
                // last means updateUI sees both removals done.
                owner.removeItem(row);
                owner.items.remove(row);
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
            popup.addChild(new ActionMenuItem(null,  Messages.get("recargarUsuario"), (ActionEvent e2) -> {
                owner.reload();
            }));
            // The menu opens on the row's header button at the click's x and y, which are treated
            // as offsets from that button.
            popup.showAt(row.getHeaderButton(), e.getX(), e.getY());
        }
    }
}
