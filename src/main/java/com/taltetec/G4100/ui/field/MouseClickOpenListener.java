package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.tables.AttachmentBaseTable;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Double-click on the field opens the record editor (if it's an AttachmentBaseTable
 * source and there is a current reference).
 */
class MouseClickOpenListener extends MouseAdapter {
	final CodeSearchPanel owner;

	MouseClickOpenListener(CodeSearchPanel owner) {
		this.owner = owner;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Only exactly two clicks count; a third click in the same burst is ignored.
		if (e.getClickCount() == 2) {
			// Resolving the typed code first lets a code that was typed but never committed open
			// its own record.
			owner.searchByCode();
			if (owner.source instanceof AttachmentBaseTable)
				if (owner.itemId > 0) {
					MenuActions.showRecordEditorFor(
							(AttachmentBaseTable) owner.source, 
							new LongValue(owner.itemId));
				}
		}
	}
}
