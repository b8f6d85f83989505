/*
 * A key listener for one text field of a row-based form. On key release it either fills the field
 * with a label built from the key in element 5 of its row, or opens the lot found for that key and
 * the field's text. The row is read from rows at rowIndex and the field from values at valueIndex
 * on every key release, so both vectors must still hold those positions then.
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

class DetailKeyListener extends KeyAdapter {
	final Vector rows;
	final int rowIndex;
	final ReferenceValue row;
	final Vector values;
	final int valueIndex;

	DetailKeyListener(Vector rows, int rowIndex, ReferenceValue row, Vector values, int valueIndex) {
		super();
		this.rows = rows;
		this.rowIndex = rowIndex;
		this.row = row;
		this.values = values;
		this.valueIndex = valueIndex;
	}

	@Override
	public void keyReleased(KeyEvent event) {
		// F2, F3 or unshifted F12 fill in the label; F4 opens the matching lot
		if (event.getKeyCode() != KeyEvent.VK_F2 && event.getKeyCode() != KeyEvent.VK_F3 && (event.getKeyCode() != KeyEvent.VK_F12 || event.isShiftDown())) {
			// Keys other than F2, F3, unshifted F12 and F4 are ignored.
			if (event.getKeyCode() == KeyEvent.VK_F4) {
				LongValue lot = ArticleLookup.findLotByUsage(((ReferenceValue)((Vector)this.rows.elementAt(this.rowIndex)).elementAt(5)).getKey(), ((TextFieldPanel)this.values.elementAt(this.valueIndex)).getText(), false);
				// A lot id of zero or less counts as no match, so no editor opens.
				if (lot != null && lot.getId() > 0L) {
					MenuActions.showRecordEditorFor(Lot.getInstance(), lot);
				}
			}
		} else {
			// Unlike SummaryKeyListener, this also passes the row reference given at construction
			// to the label builder.
			String label = ArticleLookup.buildLabelWithMatch(((ReferenceValue)((Vector)this.rows.elementAt(this.rowIndex)).elementAt(5)).getKey(), event, this.row);
			// A null label leaves the field's current text as it was.
			if (label != null) {
				((TextFieldPanel)this.values.elementAt(this.valueIndex)).setText(label);
			}
		}
	}
}
