package com.taltetec.G4100.ui.panels;

import javax.swing.SwingUtilities;

/**
 * Background watcher of the side menu's search box: every few tenths of a second it has the menu
 * filter its tiles when the typed text changed, so typing never waits for the filtering. It ends
 * when the menu is stopped.
 */
class SearchThread extends Thread {
	final VerticalMenuPanel owner;

	SearchThread(VerticalMenuPanel owner, String name) {
		super(name);
		this.owner = owner;
		setDaemon(true);
	}

	@Override
	public void run() {
		while (!owner.stopped) {
			try {
				SwingUtilities.invokeAndWait(owner::searchIfChanged);
				Thread.sleep(300);
			} catch (InterruptedException e) {
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
