/*
 * Clears MenuActions.memoryMonitorRunning whenever the window it is attached to is closed.
 */
package com.taltetec.G4100.report;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener extends WindowAdapter {
	public void windowClosed(WindowEvent e) {
		super.windowClosed(e);
		MenuActions.memoryMonitorRunning = false;
	}
}
