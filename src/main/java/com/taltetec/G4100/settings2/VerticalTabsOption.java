/*
 * Defines the boolean setting interfaz_pestanas_vertical with a default of false and the caption
 * pestanasEnVertical, and sets the hidden flag after the superclass constructor has run.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class VerticalTabsOption extends Setting {
	
	public VerticalTabsOption(DatabaseSession session) {
		super(
				0,
				"interfaz_pestanas_vertical",
				Messages.get("pestanasEnVertical"),
				new BooleanValue(false)
		);
		hidden = true;
	}

}
