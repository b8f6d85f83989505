/*
 * Shows a right-click popup on a ReportTile's button. Its first item edits the tile's fileName
 * through a dialog; the remaining items act on the owning ShortcutPanel2: delete this tile, delete
 * all tiles, and save or reload the default or user layout. Deletion removes the button both from
 * the view and from the owner's items vector.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.ui.field.TranslatableTextField;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.tiles.ReportTile;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DirectAccessCodeMenuListener extends MouseAdapter {
	
	final ReportTile code;
	final LabeledIconButton item;
	
	final ShortcutPanel2 owner;
	
	DirectAccessCodeMenuListener(ShortcutPanel2 owner_p, ReportTile code_p, LabeledIconButton item_p) {
		
		super();
		
		this.owner = owner_p;
		this.code = code_p;
		this.item = item_p;
	}
	
	@Override
	public void mouseClicked(final MouseEvent e_p) {
		if (e_p.getButton() == MouseEvent.BUTTON3) {
			final PopupMenuPanel popupMenuPanel = new PopupMenuPanel();
			// The five-column field is pre-filled with the current fileName. Only a dialog result
			// of 0 stores the edited text; any other result leaves fileName unchanged.
			popupMenuPanel.addChild(new ActionMenuItem(null, Messages.get("accesoDirecto"), e -> {
				TranslatableTextField directAccess = new TranslatableTextField(5);
				directAccess.setValue2(new TextValue(code.fileName));
				int directAccessOk = Dialogs.confirmMessageIn(directAccess.getInput(), Messages.get("accesoDirecto"));
				if (directAccessOk == 0) {
					code.fileName = directAccess.getValue2().asText();
				}
			}));
			// Removes the button from the view and from the items vector, then refreshes the host.
			popupMenuPanel.addChild(new ActionMenuItem(null, Messages.get("borrar"), e -> {
				owner.removeTile(item);
				owner.items.remove(item);
				owner.host.updateUI();
			}));
			// Clears and refreshes the view before emptying the items vector.
			popupMenuPanel.addChild(new ActionMenuItem(null, Messages.get("borrarTodo"), e -> {
				owner.clearTiles();
				owner.host.updateUI();
				owner.items.removeAllElements();
			}));
			popupMenuPanel.addChild(new ActionMenuItem(null, Messages.get("guardarPorDefecto"), e -> {
				owner.resetLayout();
			}));
			popupMenuPanel.addChild(new ActionMenuItem(null, Messages.get("recargarPorDefecto"), e -> {
				owner.loadDefaultLayout();
			}));
			popupMenuPanel.addChild(new ActionMenuItem(null, Messages.get("guardarUsuario"), e -> {
				owner.saveLayout();
			}));
			popupMenuPanel.addChild(new ActionMenuItem(null, Messages.get("recargarUsuario"), e -> {
				owner.reload();
			}));
			// The menu opens at the click coordinates, relative to the tile's button.
			popupMenuPanel.showAt(item, e_p.getX(), e_p.getY());
		}
	}
	
}
