/*
 * Declares the required long setting "cont_pago_diario_remuneraciones", defaulting to 0L. Its
 * label fills "diarioDe1" with "remuneraciones", and apply takes Registry.panels entry 134.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.app.text.Messages;

public class PagoDiarioRemuneraciones extends AbstractListSetting
{
	public PagoDiarioRemuneraciones(DatabaseSession session)
	{
		// Unlike the account settings, this super call has no leading number.
		super(session, "cont_pago_diario_remuneraciones", Messages.format(
				"diarioDe1", new String[] { Messages.get("remuneraciones") }),
				new LongValue(0L));
		required = true;
	}

	@Override
	public void apply()
	{
		panel = Registry.panels.get(134);
	}
}
