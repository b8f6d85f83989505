/*
 * A key listener for one text field of a row-based form. On key release it fills the field with a
 * label built from the key in element 4 of its row, or opens the lot matching that key and the
 * field's text. The same row and field positions are read on every key release.
 */
package com.taltetec.G4100.pricing;

import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.tables.Lot;
import com.taltetec.G4100.ui.panels.TextFieldPanel;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

class SummaryKeyListener extends KeyAdapter {
	final Vector rows;
	final int rowIndex;
	final Vector values;
	final int valueIndex;

	SummaryKeyListener(Vector rows, int rowIndex, Vector values, int valueIndex) {
		super();
		this.rows = rows;
		this.rowIndex = rowIndex;
		this.values = values;
		this.valueIndex = valueIndex;
	}

	@Override
	public void keyReleased(KeyEvent event) {
		// F2, F3 or unshifted F12 fill in the label; F4 opens the matching lot
		if (event.getKeyCode() != KeyEvent.VK_F2 && event.getKeyCode() != KeyEvent.VK_F3 && (event.getKeyCode() != KeyEvent.VK_F12 || event.isShiftDown())) {
			if (event.getKeyCode() == KeyEvent.VK_F4) {
				// Element 4 of the row holds the reference whose key drives both the lot search
				// and the label.
				LongValue lot = ArticleLookup.findLotByUsage(((ReferenceValue)((Vector)this.rows.elementAt(this.rowIndex)).elementAt(4)).getKey(), ((TextFieldPanel)this.values.elementAt(this.valueIndex)).getText(), false);
				// Ids of zero or less mean no lot was found, so nothing opens.
				if (lot != null && lot.getId() > 0L) {
					MenuActions.showRecordEditorFor(Lot.getInstance(), lot);
				}
			}
		} else {
			// Unlike DetailKeyListener, no separate row reference is passed to the label builder.
			String label = ArticleLookup.buildLabelWithKey(((ReferenceValue)((Vector)this.rows.elementAt(this.rowIndex)).elementAt(4)).getKey(), event);
			// A null label keeps the existing text.
			if (label != null) {
				((TextFieldPanel)this.values.elementAt(this.valueIndex)).setText(label);
			}
		}
	}
}
