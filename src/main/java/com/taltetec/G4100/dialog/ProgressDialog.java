package com.taltetec.G4100.dialog;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.ProgressBarPanel;
import com.taltetec.G4100.ui.panels.TimedProgressPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.awt.GridBagConstraints;

import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class ProgressDialog extends BaseDialog {

	public TimedProgressPanel progressBar;

	public TimedProgressPanel subProgressBar = null;
	ProgressBarPanel cacheLabel = null;
	ImageButton cancelButton = null;

	WatermarkedPanel panel = new WatermarkedPanel();
	boolean cancelled = false;

	boolean closing = false;

	public ProgressDialog(String title, boolean hasSubbar, boolean canCancel) {
		this(title, hasSubbar, canCancel, null);
	}

	public ProgressDialog(String title, boolean hasSubbar, boolean canCancel, DatabaseSession cache) {

		setTitle(title);
		// The window's close button does nothing; only close() ends the dialog.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		if (canCancel) {

			panel.setSize2(new java.awt.Dimension(ThemeManager.scale(600), ThemeManager.scale(150)));

		} else {

			panel.setSize2(new java.awt.Dimension(ThemeManager.scale(500), ThemeManager.scale(120)));

		}


		panel.setLayout2(new java.awt.GridBagLayout());

		if (hasSubbar)  {

			// Built before the main bar, which takes it in its constructor.
			subProgressBar = new TimedProgressPanel();

			panel.addChild(subProgressBar, new GridBagConstraints(0,1,1,1,1.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH, ThemeManager.smallInsets,0,0));

		}

		progressBar = new TimedProgressPanel(subProgressBar);
		panel.addChild(progressBar, new GridBagConstraints(0,0,1, 1,1.0,1.0,GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.smallInsets,0,0));

		if (canCancel) {

			cancelButton = new ImageButton(Messages.get("cancelar"));
			// Only sets the flag; running work must poll isCancelled() to stop.
			cancelButton.addActionListener3(event -> {
				cancelled = true;
				cancelButton.setText5(Messages.get("cancelando"));
				cancelButton.setEnabled2(false);
			});

			panel.addChild(cancelButton, new GridBagConstraints(0,2,1,1,1.0,0.0,GridBagConstraints.CENTER, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));

		}

		setContent(panel);

		if (cache != null) {

			// Assigned before the thread starts, because the thread reads it.
			cacheLabel = new ProgressBarPanel(1, Messages.get("cache"));
			cacheLabel.setMaximumValue(10);
			// Sits in column 1, spanning the main and sub bar rows.
			panel.addChild(cacheLabel, new GridBagConstraints(1,0,1,2,0.0,1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.smallInsets,0,0));

			new CacheRefreshThread(this, "BarraCache", cache).start();

		}

	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setProgress(int value) {
		progressBar.start5(value);
	}

	public void advance(int value) {

		advanceBy(value, 1.0);

	}

	/**
	 * advance, advanceBy and resetSubProgress need a dialog built with hasSubbar, or
	 * subProgressBar is null.
	 */
	public void advanceBy(int value, double exponent) {
		subProgressBar.startWithExponent(value, exponent);
	}

	public void reset() {
		progressBar.increment();
		if (subProgressBar != null) {
			subProgressBar.start5(0);
		}
	}

	public void resetSubProgress() {
		subProgressBar.increment();
	}

	public void setMessage(String message) {
		progressBar.setLabel(message);
	}

	public void showDialog() {
		super.showLater();
	}

	@Override
	public void close() {

		SwingUtilities.invokeLater(() -> {

			// Ends the cache refresh loop.
			closing = true;

			progressBar.finish();
			if (subProgressBar != null) {
				subProgressBar.finish();
			}

			dispose();

		});

	}

	/** Shows the dialog; the name most callers use for showDialog. */
	public void open() {
		showDialog();
	}

	/** Shows the dialog; the name the print and accounting jobs use for showDialog. */
	public void display() {
		showDialog();
	}

	/** Sets how many steps the main bar counts; the name the print jobs use for setProgress. */
	public void setTotal(int value) {
		setProgress(value);
	}

	/** Sets how many steps the main bar counts; the name the purchase invoicing uses for setProgress. */
	public void setStyle(int value) {
		setProgress(value);
	}

	/** Sets how many steps the main bar counts; the name the invoice menu uses for setProgress. */
	public void setMode(int value) {
		setProgress(value);
	}

	/** Sets how many steps the main bar counts; the name the loaders use for setProgress. */
	public void setMaximum(int value) {
		setProgress(value);
	}

	/** Sets how many steps the sub bar counts; the name the commission report uses for advance. */
	public void setSubMaximum(int value) {
		advance(value);
	}

	/** One step of the main bar (the sub bar starts again); the name the views use for reset. */
	public void step() {
		reset();
	}

	/** One step of the main bar (the sub bar starts again); the name the tables use for reset. */
	public void increment() {
		reset();
	}

	/** One step of the sub bar, one record done; the name the importers use for resetSubProgress. */
	public void enqueueRecordsStep() {
		resetSubProgress();
	}

	/** One step of the sub bar; the name the print jobs use for resetSubProgress. */
	public void advanceSub() {
		resetSubProgress();
	}

	/** One step of the sub bar; the name the collection lists use for resetSubProgress. */
	public void advanceSubProgress() {
		resetSubProgress();
	}

	/** Sets how many steps the sub bar counts; the name the print jobs use for advance. */
	public void setSubTotal(int value) {
		advance(value);
	}

	/** Sets how many steps the main bar counts; the name the entry loader uses for setProgress. */
	public void setStepMaximum(int value) {
		setProgress(value);
	}

	/** One step of the main bar (the sub bar starts again); the name the document tables use for reset. */
	public void incrementTotal() {
		reset();
	}

	/** One step of the sub bar; the name the delivery notes use for resetSubProgress. */
	public void incrementSecondary() {
		resetSubProgress();
	}

	/** One step of the main bar (the sub bar starts again); the name the loaders and tables use for reset. */
	public void advance() {
		reset();
	}

	/** One step of the sub bar, one record done; the name the inventory counts use for resetSubProgress. */
	public void advanceBy() {
		resetSubProgress();
	}

	/** Sets how many steps the main bar counts; the name the importers use for setProgress. */
	public void setMessage(int value) {
		setProgress(value);
	}

	/** Closes the dialog once the work is done; the name the billing thread uses for close. */
	public void finish() {
		close();
	}
}
