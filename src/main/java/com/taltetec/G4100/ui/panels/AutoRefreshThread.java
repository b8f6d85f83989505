/*
 * Calls the ChartToolBar2 controller's refresh, waits interval milliseconds, and repeats until the
 * owner's worker field is set to null.
 */
package com.taltetec.G4100.ui.panels;

class AutoRefreshThread extends Thread {
	final RefreshMenuMouseListener parent;
	final long interval;

	AutoRefreshThread(RefreshMenuMouseListener parent, String name, long interval) {
		super(name);
		this.parent = parent;
		this.interval = interval;
	}

	@Override
	public void run() {
		while (parent.owner.worker != null) {
			parent.owner.controller.refresh();
			var pass = 0l;
			try {
				// The 200 ms slices let a cleared worker stop the wait early; for example, 60000
				// ms is 300 slices.
				while (pass < interval && parent.owner.worker != null) {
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
