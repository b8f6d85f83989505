/*
 * Declares the list setting agente_servidor_local with default 0 and no extra flags. apply() sets
 * panel to entry 67 of Registry.lists, which it reads afresh each time it runs.
 */
package com.taltetec.G4100.core.settings2;

import com.taltetec.G4100.settings2.Registry;

import com.taltetec.G4100.settings2.AbstractListSetting;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.LongValue;

public class LocalServerAgentSetting extends AbstractListSetting
{
	public LocalServerAgentSetting(DatabaseSession session)
	{
		super(session,"agente_servidor_local",Messages.get("agenteServidorLocal"),new LongValue(0L));
	}

	@Override
	public void apply()
	{
		panel=Registry.lists.get(67);
	}
}
