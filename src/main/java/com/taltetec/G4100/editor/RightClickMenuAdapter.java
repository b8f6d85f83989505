/*
 * A right click saves the entry editor and shows a popup menu over the lines with three actions:
 * call owner.refresh(), copy lines from another record into the selected list column, and import
 * ledger lines into the current entry.
 */
package com.taltetec.G4100.editor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;
import com.taltetec.G4100.sync.GenericImporter;
import com.taltetec.G4100.tables.LedgerEntry;
import com.taltetec.G4100.views.EntryEditor;

class RightClickMenuAdapter extends MouseAdapter {

	final EntryEditor source;
	final JournalEntryPanel owner;

	RightClickMenuAdapter(JournalEntryPanel owner, EntryEditor source) {
		this.owner = owner;
		this.source = source;
	}

	public void mouseClicked(final MouseEvent e) {
		if(e.getButton() == MouseEvent.BUTTON3) {
			source.save();
			PopupMenuPanel m = new PopupMenuPanel();
			m.addChild(new ActionMenuItem(null, Messages.get("agregar"), (e1) -> owner.refresh()));
			// After copying, the callback refreshes the source editor so the new lines show.
			m.addChild(new ActionMenuItem(null, Messages.get("copiarLineasDeOtraFicha"), (e1) -> owner.copyToOtherTicket(owner.getTicket(),
					(ListField)owner.getSelection().column, owner.currentLine, (e2) -> source.refresh())));
			m.addChild(new ActionMenuItem(null, Messages.get("importar"), (e1) -> {
				// Import runs only for a loaded entry whose getValue5() is positive.
				if(owner.currentLine != null && owner.currentLine.getValue5() > 0) {
					new GenericImporter((ListField)LedgerEntry.fromRegistry().fieldAt(0), owner.currentLine);
				}
			}));
			// The menu opens 10 pixels right of and below the top left of the lines.
			m.showAt(owner.controls.views, 10, 10);
		}
	}
}
