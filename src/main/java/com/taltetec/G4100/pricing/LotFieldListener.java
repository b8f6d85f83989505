package com.taltetec.G4100.pricing;

import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.ui.panels.TextFieldPanel;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

/**
 * Lookup keys of one lot field in the lot and serial dialog of document generation. F2, F3 or a
 * plain F12 picks a lot of the line's article (element 4 of the line) through
 * ArticleLookup.buildLabelWithKey, as the line editors' lot fields do, and writes its label in
 * the field. A cancelled pick leaves the text as it was.
 */
class LotFieldListener extends KeyAdapter {
	final Vector lines;
	final int row;
	final Vector lotFields;
	final int lotIndex;

	LotFieldListener(Vector lines, int row, Vector lotFields, int lotIndex) {
		this.lines = lines;
		this.row = row;
		this.lotFields = lotFields;
		this.lotIndex = lotIndex;
	}

	@Override
	public void keyReleased(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_F2 || e.getKeyCode() == KeyEvent.VK_F3
				|| (e.getKeyCode() == KeyEvent.VK_F12 && !e.isAltDown() && !e.isShiftDown() && !e.isControlDown())) {
			String label = ArticleLookup.buildLabelWithKey(((ReferenceValue) ((Vector) lines.elementAt(row)).elementAt(4)).getKey(), e);
			if (label != null)
				((TextFieldPanel) lotFields.elementAt(lotIndex)).setText(label);
		}
	}
}
