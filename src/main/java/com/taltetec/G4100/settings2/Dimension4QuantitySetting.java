/*
 * Text setting named cantidad_dimension_4, empty by default and capped at 30 characters; its label
 * joins the dimension message and the number 4.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class Dimension4QuantitySetting extends Setting {

	public Dimension4QuantitySetting(DatabaseSession session) {
		super(4, "cantidad_dimension_4", Messages.get("dimension") + " 4", new TextValue(""));
		this.maxLength = 30;
	}

}
