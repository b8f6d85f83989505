/*
 * Declares the list setting pantalla_tpv_defecto with default 0, marked required, hidden and voice
 * after super returns. apply() reads entry 12 of Registry.lists as its panel.
 */
package com.taltetec.G4100.core.settings2;

import com.taltetec.G4100.settings2.Registry;

import com.taltetec.G4100.settings2.AbstractListSetting;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.LongValue;

public class DefaultPosScreenSetting extends AbstractListSetting
{
	public DefaultPosScreenSetting(DatabaseSession session)
	{
		super(session,"pantalla_tpv_defecto",Messages.get("pantallaTPVPorDefecto"),new LongValue(0L));
		required=true;
		hidden=true;
		voice=true;
	}

	@Override
	public void apply()
	{
		panel=Registry.lists.get(12);
	}
}
