/*
 * Declares the required text setting "cont_fac_g_cuenta_iva_intra_deducible", whose label fills
 * "cuentaDe1" with the "IVAIntracomunitarioDeducible" text. It starts from an empty default text.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class FacturaGastoCuentaIvaIntraDeducible extends AbstractListSetting
{
	public FacturaGastoCuentaIvaIntraDeducible(DatabaseSession session)
	{
		super(14, session, "cont_fac_g_cuenta_iva_intra_deducible",
				Messages.format("cuentaDe1", new String[] { Messages
						.get("IVAIntracomunitarioDeducible") }),
				new TextValue(""));
		// Caps input at 15 characters, as the other account settings here do.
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
