/*
 * Defines a text setting stored under cantidad_dimension_1 with leading argument 4 and an
 * initially empty TextValue.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class Dimension1QuantityField extends Setting {
	public Dimension1QuantityField(DatabaseSession session) {
		super(4, "cantidad_dimension_1", 
				Messages.get("dimension") + " 1" , new TextValue(""));
		// Entry is capped at 30 characters. The caption is the dimension message followed by " 1".
		this.maxLength = 30;
	}
}
