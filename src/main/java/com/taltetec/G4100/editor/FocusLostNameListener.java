package com.taltetec.G4100.editor;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Vector;

import javax.swing.SortOrder;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.LedgerEntry;

class FocusLostNameListener extends FocusAdapter {

	final JournalEntryPanel owner;

	FocusLostNameListener(JournalEntryPanel owner) {
		this.owner = owner;
	}

	/**
	 * Fills an empty code field with field 3 of the ledger line of the current record that has the
	 * highest field 5. With no lines the field is left empty, as it is with no entry loaded.
	 */
	public void focusLost(final FocusEvent e) {
		if(owner.currentLine != null && owner.toolbar.codeField.getText().length() == 0) {
			Vector<FilterCondition> proj = new Vector<>();
			proj.add(new FilterCondition(LedgerEntry.fromRegistry().fieldAt(3)));
			Vector<FilterNode> where = new Vector<>();
			where.add(new FilterNode(new FilterCondition(LedgerEntry.fromRegistry().fieldAt(0)), owner.currentLine));
			Vector<Vector<Value>> lines = DatabaseSession.getInstance().queryFirstSorted(
					LedgerEntry.fromRegistry(), proj, where, 1, new FilterCondition(LedgerEntry.fromRegistry().fieldAt(5)), SortOrder.DESCENDING);

			if(lines.size() > 0) {
				owner.toolbar.codeField.setText(lines.firstElement().firstElement().asText());
			} else {
				owner.toolbar.codeField.setText("");
			}
		}
	}
}
