/*
 * Opens a progress dialog titled with the localized usage-control text, sets its progress to 22
 * and starts a DashboardLoader for "ControlDeUso" with it.
 */
package com.taltetec.G4100.dashboard;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.dialog.ProgressDialog;

public class UsageControl {

	public static void start() {
		ProgressDialog progress = new ProgressDialog(Messages.format("controlDe1", new String[]{Messages.get("uso")}), false, false);
		progress.setProgress(22);
		new DashboardLoader("ControlDeUso", progress).start();
	}

}
