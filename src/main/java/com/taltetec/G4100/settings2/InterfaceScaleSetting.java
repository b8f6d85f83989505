/*
 * Integer setting keyed g4100.escala, with a default of 100, flagged voice.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.app.text.Messages;

@SuppressWarnings("serial")
public class InterfaceScaleSetting extends Setting {
	public InterfaceScaleSetting(DatabaseSession session) {
		super(2, "g4100.escala", Messages.get("escalaInterfaz"), new IntValue(100));
		voice = true;
		// A maxLength of 3 fits the largest allowed value; minimum 50 and maximum 200 bracket the
		// default of 100.
		maxLength = 3;
		minimum = 50;
		maximum = 200;
	}
}
