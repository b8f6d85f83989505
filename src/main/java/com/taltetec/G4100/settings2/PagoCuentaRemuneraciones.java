/*
 * Declares the required text setting "cont_pago_cuenta_remuneraciones" on AbstractListSetting. It
 * defaults to "465" and is labelled by "cuentaDe1" filled with the "remuneraciones" text.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class PagoCuentaRemuneraciones extends AbstractListSetting
{
	public PagoCuentaRemuneraciones(DatabaseSession session)
	{
		super(14, session, "cont_pago_cuenta_remuneraciones", Messages.format(
				"cuentaDe1", new String[] { Messages.get("remuneraciones") }),
				new TextValue("465"));
		// The three-character default fits well inside this 15-character limit.
		maxLength = 15;
		required = true;
	}

	@Override
	public void apply()
	{
		// Selects Registry.panels entry 133.
		panel = Registry.panels.get(133);
	}
}
