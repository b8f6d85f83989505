/*
 * Declares the boolean setting g4100.tactil, false by default and marked voice. Its key is dotted,
 * unlike the underscore-separated keys elsewhere.
 */
package com.taltetec.G4100.core.settings2;

import com.taltetec.G4100.settings2.Setting;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.BooleanValue;

public class TouchModeSetting extends Setting
{
	public TouchModeSetting(DatabaseSession session)
	{
		super(0,"g4100.tactil",Messages.get("modoTactil"),new BooleanValue(false));
		voice=true;
	}
}
