/*
 * A task whose execute saves the SectorPanel it was given; it adds no input slots, so its parallel
 * vectors stay empty.
 */
package com.taltetec.G4100.tasks2;

import com.taltetec.G4100.cache.SectorPanel;
import com.taltetec.G4100.dialog.ProgressDialog;

class ConfigPageTask extends Task {

	final ConfigPage page;
	final SectorPanel sectorPanel;

	ConfigPageTask(ConfigPage page, SectorPanel panel2) {
		this.page = page;
		this.sectorPanel = panel2;
	}

	@Override
	public void execute(ProgressDialog progressDialog) {
		sectorPanel.save();
	}

}
