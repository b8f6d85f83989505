/*
 * Installed by the editor only when its cached setting is true. A press with a click count above 1
 * runs the same filtered search as F2. It appends the result after ", " unless the text is empty
 * or only "!".
 */
package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.search.AccountSearch;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PageRangeMouseAdapter extends MouseAdapter {
	final PageRangeEditor m;

	PageRangeMouseAdapter(PageRangeEditor m) {
		super();
		this.m = m;
	}

	@Override
	public void mousePressed(MouseEvent e) {

		if (e.getClickCount() > 1) {
			ReferenceValue res = AccountSearch.searchWithFilter(m.getListField().getSource(), m.pages);
			if (res != null) {
				String input = m.textField.getText();
				if (input.length() > (input.startsWith("!") ? 1:0)) input += ", ";
				input += res.getRange().getDisplayText();
				m.textField.setValue(new TextValue(input));
			}
		}
	}

}
