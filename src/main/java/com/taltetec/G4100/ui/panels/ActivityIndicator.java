package com.taltetec.G4100.ui.panels;

import java.awt.Dimension;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import com.taltetec.G4100.theme.ThemeManager;

/**
 * Running bar of a toolbar, shown while the window works in the background (exports, mass
 * updates) and hidden otherwise.
 */
public class ActivityIndicator extends ComponentPanel {

	public ActivityIndicator() {
		JProgressBar bar = new JProgressBar();
		bar.setIndeterminate(true);
		bar.setPreferredSize(new Dimension(ThemeManager.largeSpacing * 2, ThemeManager.toolbarHeight));
		setComponent(bar);
		bar.setVisible(false);
	}

	/** Shows the bar while busy; safe to call from any thread. */
	public void setBusy(boolean busy) {
		SwingUtilities.invokeLater(() -> getComponent2().setVisible(busy));
	}

	/** Other name of setBusy. */
	public void setRunning(boolean running) {
		setBusy(running);
	}

	/** Other name of setBusy (ComponentPanel's setActive would only enable the bar). */
	@Override
	public void setActive(boolean active) {
		setBusy(active);
	}
}
