/*
 * Runs the given action with a null event only for clicks of mouse button 3, and ignores clicks of
 * the other buttons.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class RightClickListener extends MouseAdapter {

		final TabbedPanel tabs;
		final ActionListener onRightClick;

		RightClickListener(final TabbedPanel tabs, ActionListener onRightClick) {
			this.tabs = tabs;
			this.onRightClick = onRightClick;
		}

	    @Override
        public void mouseClicked(MouseEvent e) {
        	if (e.getButton() == MouseEvent.BUTTON3) {
        		onRightClick.actionPerformed(null);
        	}
        }
	}
