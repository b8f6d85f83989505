/*
 * A configuration page that places a SectorPanel's root panel in row 2 of the page panel and adds
 * one child task that saves that panel when run.
 */
package com.taltetec.G4100.tasks2;

import com.taltetec.G4100.cache.SectorPanel;
import com.taltetec.G4100.app.text.Messages;

import java.awt.GridBagConstraints;
import java.awt.Insets;

public class ConfigPage extends Page {

	public ConfigPage() {
		super(Messages.get("configuracion"), null);
		SectorPanel panel2 = new SectorPanel();
		panel.add(panel2.getRootPanel(), new GridBagConstraints(0,
				2, 1, 1, 1, 1, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		// The task gets the same SectorPanel instance the user edits on this page.
		children.add(new ConfigPageTask(this, panel2));
	}

}
