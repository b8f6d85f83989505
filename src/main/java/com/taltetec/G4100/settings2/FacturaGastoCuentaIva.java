/*
 * Declares the required text setting "cont_fac_g_cuenta_iva" on AbstractListSetting. It defaults
 * to "472001" and is labelled by "cuentaDe1" filled with the "IVA" text.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class FacturaGastoCuentaIva extends AbstractListSetting
{
	public FacturaGastoCuentaIva(DatabaseSession session)
	{
		super(14, session, "cont_fac_g_cuenta_iva", Messages.format(
				"cuentaDe1", new String[] { Messages.get("IVA") }),
				new TextValue("472001"));
		// The six-character default "472001" fits within the 15-character limit.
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
