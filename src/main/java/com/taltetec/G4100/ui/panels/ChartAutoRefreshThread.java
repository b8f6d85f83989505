/*
 * Refreshes a ChartToolBar's controller every interval milliseconds until the toolbar's
 * refreshThread is set to null, then clears the run button's active look.
 */
package com.taltetec.G4100.ui.panels;

class ChartAutoRefreshThread extends Thread {
	final ChartRefreshMouseListener parent;
	final long interval;

	ChartAutoRefreshThread(ChartRefreshMouseListener parent, String name, long interval) {
		super(name);
		this.parent = parent;
		this.interval = interval;
	}

	@Override
	public void run() {
		while (parent.owner.refreshThread != null) {
			parent.owner.controller.refresh();
			var pass = 0l;
			try {
				// Checking refreshThread after each 200 ms slice lets a stop take effect mid-wait;
				// for example, 120000 ms is 600 slices.
				while (pass < interval && parent.owner.refreshThread != null) {
					Thread.sleep(200);
					pass += 200;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		parent.owner.runButton.setActive(false);
	}
}
