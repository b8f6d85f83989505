/*
 * Declares the required text setting "cont_fac_g_cuenta_retenciones" on AbstractListSetting. It
 * defaults to "475001" and is labelled by "cuentaDe1" filled with "retenciones".
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class FacturaGastoCuentaRetenciones extends AbstractListSetting
{
	public FacturaGastoCuentaRetenciones(DatabaseSession session)
	{
		super(14, session, "cont_fac_g_cuenta_retenciones", Messages.format(
				"cuentaDe1", new String[] { Messages.get("retenciones") }),
				new TextValue("475001"));
		// The six-character default fits within this 15-character limit.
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
