/*
 * Declares the list setting llamadas_concepto_minuto with default 0. Its label joins the concepto
 * and minutos messages with a space. apply() takes entry 186 of Registry.lists, the same entry the
 * out-of-hours variant reads.
 */
package com.taltetec.G4100.core.settings2;

import com.taltetec.G4100.settings2.Registry;

import com.taltetec.G4100.settings2.AbstractListSetting;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.LongValue;

public class CallMinuteConceptSetting extends AbstractListSetting
{
	public CallMinuteConceptSetting(DatabaseSession session)
	{
		super(session,"llamadas_concepto_minuto",Messages.get("concepto")+" "+Messages.get("minutos"),new LongValue(0L));
	}

	@Override
	public void apply()
	{
		panel=Registry.lists.get(186);
	}
}
