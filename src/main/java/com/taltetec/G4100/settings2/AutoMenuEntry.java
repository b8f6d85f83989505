/*
 * Builds one hidden, required boolean setting per menu item, keyed "menuAuto:" plus the item's
 * code, titled by it, default false.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.menu.MenuItem;

public class AutoMenuEntry extends Setting
{
	public AutoMenuEntry(DatabaseSession es, MenuItem mi)
	{
		super(0, "menuAuto:" + mi.code, mi.title, new BooleanValue(false));
		hidden = true;
		required = true;
	}
}
