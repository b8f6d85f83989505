/*
 * Declares the required text setting "cont_fac_g_cuenta_acreedores" on AbstractListSetting. It
 * defaults to "410" and is labelled by "cuentaDe1" filled with "acreedores".
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class FacturaGastoCuentaAcreedores extends AbstractListSetting
{
	public FacturaGastoCuentaAcreedores(DatabaseSession session)
	{
		super(14, session, "cont_fac_g_cuenta_acreedores", Messages.format(
				"cuentaDe1", new String[] { Messages.get("acreedores") }),
				new TextValue("410"));
		// The three-character default is well inside this 15-character limit.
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
