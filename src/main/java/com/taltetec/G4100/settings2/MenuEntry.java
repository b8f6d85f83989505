/*
 * Builds one hidden, required boolean setting per menu item, keyed "menu:" plus its code and
 * titled by it, default true.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.menu.MenuItem;

public class MenuEntry extends Setting
{
	public MenuEntry(DatabaseSession es, MenuItem mi)
	{
		super(0, "menu:" + mi.code, mi.title, new BooleanValue(true));
		hidden = true;
		required = true;
	}
}
