/*
 * Boolean setting named g4100.panoramica, true by default and marked voice; its dotted key differs
 * from the underscore style of the other setting names.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class PanoramicScreenSetting extends Setting {

	public PanoramicScreenSetting(DatabaseSession session) {
		super(0, "g4100.panoramica", Messages.get("pantallaPanoramica"), new BooleanValue(true));
		this.voice = true;
	}

}
