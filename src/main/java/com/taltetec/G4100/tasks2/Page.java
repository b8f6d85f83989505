/*
 * Base page holding a title, a subtitle, child tasks and a MessagePanel built from the title and
 * subtitle. Subclasses add their content to panel and override getItems, refresh and unload, which
 * here return an empty Vector or do nothing.
 */
package com.taltetec.G4100.tasks2;

import com.taltetec.G4100.ui.panels.MessagePanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.util.Vector;

public class Page {

	MessagePanel panel;
	public String title;
	public String subtitle;
	public Vector children;

	public Page(String title, String subtitle) {
		this.title = title;
		this.subtitle = subtitle;
		children = new Vector();
		panel = new MessagePanel(title, subtitle);
	}

	public Vector getItems() {
		return new Vector();
	}

	public void refresh() {
	}

	public WatermarkedPanel getComponent() {
		return panel;
	}

	public void unload() {
	}

}
