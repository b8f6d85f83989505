/*
 * Text setting named cantidad_dimension_3, empty by default and capped at 30 characters; its label
 * joins the dimension message and the number 3.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class Dimension3QuantitySetting extends Setting {

	public Dimension3QuantitySetting(DatabaseSession session) {
		super(4, "cantidad_dimension_3", Messages.get("dimension") + " 3", new TextValue(""));
		this.maxLength = 30;
	}

}
