/*
 * Polls its WebImporter every 200 ms on a background thread and mirrors the crawler's counters
 * into the progress bar, status label, buttons and thread slider. Every widget change is queued to
 * the Swing event thread with invokeLater, while the owner's running, crawler and products fields
 * are read directly from this thread.
 */
package com.taltetec.G4100.sync;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.ProgressBarPanel;
import com.taltetec.G4100.ui.panels.SliderPanel;

import javax.swing.SwingUtilities;

class ProgressUpdater extends Thread {
	final ProgressBarPanel progressBar;
	final ImageButton playButton;
	final ImageButton pauseButton;
	/**
	 * WebImporter passes its folder-selection button here. It is enabled only when no crawl is in
	 * progress.
	 */
	final ImageButton stopButton;
	final HelpLabel statusLabel;
	final SliderPanel threadsCombo;
	final WebImporter owner;

	ProgressUpdater(WebImporter spiderPanel, String name, ProgressBarPanel progressBar, ImageButton playButton,
			ImageButton pauseButton, ImageButton stopButton, HelpLabel statusLabel, SliderPanel threadsCombo) {
		super(name);
		this.owner = spiderPanel;
		this.progressBar = progressBar;
		this.playButton = playButton;
		this.pauseButton = pauseButton;
		this.stopButton = stopButton;
		this.statusLabel = statusLabel;
		this.threadsCombo = threadsCombo;
	}

	@Override
	public void run() {
		// Polls the crawler state until the panel is closed
		while (owner.running) {
			if (owner.crawler == null) {
				SwingUtilities.invokeLater(() -> {
					progressBar.setVisible2(false);
					playButton.setEnabled2(false);
					pauseButton.setEnabled2(false);
					stopButton.setEnabled2(true);
					statusLabel.setText3(" ");
				});
			} else {
				int visited = owner.crawler.getVisitedCount();
				int pending = owner.crawler.getPendingCount();
				int active = owner.crawler.getActiveThreads();
				boolean run = owner.crawler.isRunning();

				SwingUtilities.invokeLater(() -> {
					progressBar.setMaximumValue(visited);
					// With 40 visited and 10 pending, the bar shows 30 of 40 and the label reads
					// completado 30, total 40.
					progressBar.setValue5(visited - pending);
					progressBar.setVisible2(true);
					// Play needs an idle crawler with pages left. Active 0, not running and
					// pending 5 enables it; pending 0 does not.
					playButton.setEnabled2(active == 0 && !run && pending > 0);
					threadsCombo.setEnabled2(active == 0 && !run);
					pauseButton.setEnabled2(active > 0 && run);
					stopButton.setEnabled2(active == 0 && !run);
					statusLabel.setText3(Messages.get("completado") + ": " + (visited - pending) + "  "
							+ Messages.get("total") + ": " + visited + "  " + Messages.get("articulos") + ": "
							+ owner.products.size());
				});
			}

			try {
				Thread.sleep(200L);
			} catch (InterruptedException e) {
				// An interrupt is only printed, and polling continues while owner.running stays
				// true.
				e.printStackTrace();
			}
		}
	}
}
