/*
 * Declares integer setting "puerto_bd_sutil", default 0, bounded 0 to 999999, whose six digits fit
 * maxLength 6.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.app.text.Messages;

public class SutilDatabasePort extends Setting
{
	public SutilDatabasePort(DatabaseSession es)
	{
		super(2, "puerto_bd_sutil", Messages.get("puerto"), new IntValue(0));
		maxLength = 6;
		minimum = 0;
		maximum = 999999;
	}
}
