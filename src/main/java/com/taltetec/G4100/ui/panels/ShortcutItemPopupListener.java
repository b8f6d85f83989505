/*
 * Shows a right-click menu for a shortcut button whose DataTile belongs to a ShortcutPanel2.
 * Besides the owner-level actions for deleting this button, clearing all, and saving or reloading
 * the default or user layout, it offers an "accesoDirecto" action. That action edits the tile's
 * fileName in place through a confirmation dialog. The listener keeps the owner, the tile and the
 * button it was built for, and all its actions act on those.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.core.tiles.DataTile;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.field.TranslatableTextField;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ShortcutItemPopupListener extends MouseAdapter {
    final DataTile node;
    final LabeledIconButtonSecond entry;
    final ShortcutPanel2 owner;
    ShortcutItemPopupListener(ShortcutPanel2 owner, DataTile node,
                              LabeledIconButtonSecond entry) {
        this.owner = owner;
        this.node = node;
        this.entry = entry;
    }
    @Override
    public void mouseClicked(MouseEvent e) {
        // Only BUTTON3 opens the menu, and the menu is rebuilt on each right-click rather than
        // kept between clicks.
        if(e.getButton() == MouseEvent.BUTTON3) {
            var popup = new PopupMenuPanel();
            popup.addChild(new ActionMenuItem(null,
                                              Messages.get("accesoDirecto"),
                                              (ActionEvent e2) -> {
                TranslatableTextField tf = new TranslatableTextField(5);
                // The field is prefilled with the tile's current fileName, so the user edits the
                // existing value instead of typing it anew.
                tf.setValue2(new TextValue(node.fileName));
                // Only a 0 result stores the typed text. Any other result leaves node.fileName
                // unchanged.
                if(Dialogs.confirmMessageIn(tf.getInput(), Messages.get("accesoDirecto")) == 0) {
                    node.fileName = tf.getValue2().asText();
                }
            }));
            popup.addChild(new ActionMenuItem(null,  Messages.get("borrar"), (ActionEvent e2) -> {
                // The button is taken out of the owner's display and then out of its items list.
                // The host's updateUI comes last, so the refresh runs after both removals.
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
            // Unlike the panel listeners, this menu is anchored on the shortcut button itself,
            // with the event's coordinates as the offset.
            popup.showAt(entry, e.getX(), e.getY());
        }
    }
}
