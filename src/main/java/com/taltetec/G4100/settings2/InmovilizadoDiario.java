/*
 * Declares the required long setting "cont_inmo_diario", labelled "diario" and defaulting to 0L.
 * Its super call passes no leading number, and apply takes Registry.panels entry 134.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.app.text.Messages;

public class InmovilizadoDiario extends AbstractListSetting
{
	public InmovilizadoDiario(DatabaseSession session)
	{
		super(session, "cont_inmo_diario", Messages.get("diario"),
				new LongValue(0L));
		required = true;
	}

	@Override
	public void apply()
	{
		panel = Registry.panels.get(134);
	}
}
