/*
 * Handles a click on one full-size image. It stores the image's index in WebSearch.lastIndex,
 * which FullSizeImageListener takes as the pick, then passes the grid's panel to
 * MenuActions.showFrameOf.
 */
package com.taltetec.G4100.search;

import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ImageSelectListener extends MouseAdapter {
	final FullSizeImageListener owner;
	final int i;
	final WatermarkedPanel panel;
	
	ImageSelectListener(FullSizeImageListener owner, int i, WatermarkedPanel panel) {
		this.owner = owner;
		this.i = i;
		this.panel = panel;
	}
	
    public void mouseClicked(MouseEvent e) {
    	WebSearch.lastIndex = i;
    	MenuActions.showFrameOf(panel.getPanel());
    }
}
