/*
 * When the id field loses focus it proposes a number from the loaded entry's ledger lines. It
 * takes field 2 of the line with the highest field 5, then adjusts parity by the entry's field 13,
 * so the number ends up odd when isCredit holds and even otherwise.
 */
package com.taltetec.G4100.editor;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Vector;

import javax.swing.SortOrder;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.JournalEntries;
import com.taltetec.G4100.tables.LedgerEntry;

class FocusLostIdListener extends FocusAdapter {

	final JournalEntryPanel owner;

	FocusLostIdListener(JournalEntryPanel owner) {
		this.owner = owner;
	}

	/**
	 * Only suggests a number when the id field holds no positive value and an entry is loaded.
	 */
	public void focusLost(final FocusEvent e) {
		if(owner.currentLine != null && owner.toolbar.idField.getSelection().getKey().getLong() <= 0) {
			Vector<FilterCondition> proj = new Vector<>();
			proj.add(new FilterCondition(LedgerEntry.fromRegistry().fieldAt(2)));
			Vector<FilterNode> where = new Vector<>();
			where.add(new FilterNode(new FilterCondition(LedgerEntry.fromRegistry().fieldAt(0)), owner.currentLine));
			// Descending by field 5 with a limit of 1 returns at most the single latest line.
			Vector<Vector<Value>> lines = DatabaseSession.getInstance().queryFirstSorted(
					LedgerEntry.fromRegistry(), proj, where, 1, new FilterCondition(LedgerEntry.fromRegistry().fieldAt(5)), SortOrder.DESCENDING);

			Vector<FilterCondition> flagProj = new Vector<>();
			flagProj.add(new FilterCondition(JournalEntries.getInstance().fieldAt(13)));
			// isCredit is true when field 13 is 0 or less.
			boolean isCredit = (Long)((Value)DatabaseSession.getInstance().queryByAgent(JournalEntries.getInstance(),
					flagProj, owner.currentLine).firstElement()).getValue() <= 0;

			if(lines.size() > 0) {
				long number = ((ReferenceValue)lines.firstElement().firstElement()).getRange().getNumber();
				boolean even = number % 2 == 0;

				// Parity changes only when it clashes: 8 with isCredit becomes 7, 7 without it
				// becomes 8, and 7 with isCredit stays 7.
				if(even == isCredit) {
					if(isCredit) {
						number--;
					} else {
						number++;
					}
				}
				owner.toolbar.idField.setValue(new NumericValue(number));
			} else {
				owner.toolbar.idField.clear();
			}
		}
	}
}
