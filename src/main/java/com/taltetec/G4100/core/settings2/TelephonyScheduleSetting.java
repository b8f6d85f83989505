/*
 * Declares the list setting netelip_horario with default 0 and no extra flags. apply() sets panel
 * to entry 238 of Registry.lists, looked up each time it runs.
 */
package com.taltetec.G4100.core.settings2;

import com.taltetec.G4100.settings2.Registry;

import com.taltetec.G4100.settings2.AbstractListSetting;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.LongValue;

public class TelephonyScheduleSetting extends AbstractListSetting
{
	public TelephonyScheduleSetting(DatabaseSession session)
	{
		super(session,"netelip_horario",Messages.get("horario"),new LongValue(0L));
	}

	@Override
	public void apply()
	{
		panel=Registry.lists.get(238);
	}
}
