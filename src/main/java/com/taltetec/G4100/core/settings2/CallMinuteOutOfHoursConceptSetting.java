/*
 * Declares the list setting llamadas_concepto_minuto_fuera_hora with default 0. Its label joins
 * the concepto, minutos and fueraHorario messages with spaces. apply() reads entry 186 of
 * Registry.lists, so this setting and CallMinuteConceptSetting draw from the same panel.
 */
package com.taltetec.G4100.core.settings2;

import com.taltetec.G4100.settings2.Registry;

import com.taltetec.G4100.settings2.AbstractListSetting;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.LongValue;

public class CallMinuteOutOfHoursConceptSetting extends AbstractListSetting
{
	public CallMinuteOutOfHoursConceptSetting(DatabaseSession session)
	{
		super(session,"llamadas_concepto_minuto_fuera_hora",Messages.get("concepto")+" "+Messages.get("minutos")+" "+Messages.get("fueraHorario"),new LongValue(0L));
	}

	@Override
	public void apply()
	{
		panel=Registry.lists.get(186);
	}
}
