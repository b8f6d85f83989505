/*
 * Watermarked panel tied to an inventory count panel, which forwards any focus request to its
 * filter panel.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.compile.FilterPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

class CountRefresher extends WatermarkedPanel {
	final FilterPanel view;
	final InventoryCountPanel owner;

	CountRefresher(InventoryCountPanel x, FilterPanel v) {
		owner = x;
		view = v;
	}

	/**
	 * Focus lands on the filter panel rather than on this panel itself.
	 */
	@Override
	public void focus() {
		view.requestFocus();
	}
}
