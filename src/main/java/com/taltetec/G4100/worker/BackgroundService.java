/*
 * Base for long-running workers shown in their own panel. Each subclass passes a title and creates
 * its own thread, which polls the running flag that start and stop set. The constructor builds a
 * panel with start and stop buttons above a log panel that the worker writes to. getServices
 * builds one shared list of services, choosing the set by whether the application runs in server
 * mode. Every listed subclass starts its thread in its constructor, so building the list starts
 * all workers, and each one idles until start is called.
 */
package com.taltetec.G4100.worker;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.LogPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.Vector;

public abstract class BackgroundService
{
	ImageButton startButton, stopButton;

	Thread thread;

	WatermarkedPanel panel;

	public LogPanel logPanel;

	/**
	 * Written by start and stop from the buttons and polled by the subclass threads; it is false
	 * at creation, so a new worker idles until started.
	 */
	boolean running = false;

	public String title;

	/**
	 * Null until the first getServices call, which fills it; the same Vector is returned from then
	 * on.
	 */
	static Vector services = null;

	public BackgroundService(final String title)
	{
		startButton = new ImageButton(Messages.get("iniciar"));
		startButton.addActionListener3((ActionEvent e) -> { start(); });
		stopButton = new ImageButton(Messages.get("detener"));
		stopButton.addActionListener3((ActionEvent e) -> { stop(); });

		logPanel = new LogPanel();

		panel = new WatermarkedPanel();
		panel.setLayout2(new GridBagLayout());
		panel.addChild(startButton, new GridBagConstraints(0,0,1,1,0.0,0.0,
				GridBagConstraints.WEST,GridBagConstraints.NONE,
				ThemeManager.smallInsets,0,0));
		panel.addChild(stopButton, new GridBagConstraints(1,0,1,1,1.0,0.0,
				GridBagConstraints.WEST,GridBagConstraints.NONE,
				ThemeManager.smallInsets,0,0));
		panel.addChild(logPanel, new GridBagConstraints(0,1,2,1,1.0,1.0,
				GridBagConstraints.WEST,GridBagConstraints.BOTH,
				ThemeManager.smallInsets,0,0));

		this.title = title;

	}

	/**
	 * Sets the flag the worker polls and swaps which button is enabled, so after a click only the
	 * opposite action is available.
	 */
	public void start() { running = true; stopButton.setEnabled2(true); startButton.setEnabled2(false); }
	public void stop() {
		running = false;
		stopButton.setEnabled2(false);
		startButton.setEnabled2(true);
	}

	public WatermarkedPanel getPanel() { return panel; }

	/**
	 * The list is created on the first call only, so the server-mode check happens once; later
	 * calls return the same instances even if the flag changes.
	 */
	public static Vector getServices() {

		if(services == null) {
			services = new Vector();
			if(Aplicacion.isServerMode) {
				services.add(new PhoneCallService());
				services.add(new ControlEmailService());
				services.add(new ScheduledTaskService());
				services.add(new SupplierSyncService());
			} else {
				services.add(new BackupService());
			}
		}
		return services;

	}


}
