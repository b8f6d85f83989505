/*
 * Background thread that runs the report command over and over, waiting a fixed interval between
 * runs, until the table toolbar's refreshThread field is cleared.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.report2.ReportCommands;

class AutoReloadThread2 extends Thread {
	final RunMenuAdapter owner;
	final ReportCommands controller;
	final long intervalMillis;

	AutoReloadThread2(RunMenuAdapter owner, String name, ReportCommands controller, long intervalMillis) {
		super(name);
		this.owner = owner;
		this.controller = controller;
		this.intervalMillis = intervalMillis;
	}

	@Override
	public void run() {
		// Stopping is cooperative: once refreshThread is null, the loop ends after the current
		// execute.
		while (owner.owner.refreshThread != null) {
			controller.execute();
			long elapsed = 0;
			try {
				// Sleeps in 200 ms steps so a stop request is noticed quickly; for example, 60000
				// ms means up to 300 steps.
				while (elapsed < intervalMillis && owner.owner.refreshThread != null) {
					sleep(200);
					elapsed += 200;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Clears the run button's active look once auto-reload has stopped.
		owner.owner.runButton.setActive(false);
	}
}
