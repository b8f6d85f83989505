package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.search.AccountSearch;
import com.taltetec.G4100.tables.AttachmentBaseTable;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * Mouse double-click on the field:
 *  - In search mode (tactile): opens the generic search picker so the user can
 *    replace/correct the current selection.
 *  - In non-search mode: opens the record editor for the current reference.
 */
class MouseDoubleClickListener extends MouseAdapter {
	final CodeSearchPanel owner;

	MouseDoubleClickListener(CodeSearchPanel owner) {
		this.owner = owner;
	}

	/**
	 * mousePressed reports a click count above 1 on the second press, so the action fires before
	 * the button is released.
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		// Two-clicks to do a search, replacing current.
		if (e.getClickCount() > 1) {
			// Outside search mode, a double-click only opens the editor, and only for an
			// AttachmentBaseTable source with a selected record (id > 0).
			if (!owner.searchField.isEnabled2()) {
				// Only if it's NOT a search field, allows to show the original record forms.
				if (owner.itemId > 0 && owner.source instanceof AttachmentBaseTable)
					MenuActions.showRecordEditorFor(
							(AttachmentBaseTable) owner.source, 
							new LongValue(owner.itemId));
			} else {
				// Only with the touch setting enabled
				boolean fromTactiles = (boolean) ValueCache.getByName("g4100.tactil").getValue();
				// The setting's value is cast and unboxed to boolean, so it must hold a Boolean.
				// When it is false, a double-click in search mode does nothing.
				if (fromTactiles) {
					// The same flow as plain F2: a pick updates the field and the text panel,
					// notifies the listener, then selects.
					ReferenceValue x = AccountSearch.search(
							owner.source, 
							owner.filterItems,
							(Vector) owner.extraFilters.getValue(),
							DatabaseSession.getInstance(),
							null);
					if (x != null) {
						owner.itemId = x.getValue6();
						owner.itemText = x.getRange().getText();

						owner.searchField.setText(owner.itemText);
						owner.textPanel.setDisplayText(x.getTag().getText());
						owner.textPanel.getComponent().setToolTipText(x.getTag().getText());
						// Update value
						if (owner.listener != null)
							owner.listener.accept(new LongValue(owner.itemId)); 

						owner.select(new LongValue(owner.itemId));
					}
				}
			}
		}
	}
}
