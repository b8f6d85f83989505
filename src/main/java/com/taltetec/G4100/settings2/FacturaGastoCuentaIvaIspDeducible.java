/*
 * Declares the required text setting "cont_fac_g_cuenta_iva_isp_deducible", with an empty default
 * text and Registry.panels entry 133 after apply.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class FacturaGastoCuentaIvaIspDeducible extends AbstractListSetting
{
	public FacturaGastoCuentaIvaIspDeducible(DatabaseSession session)
	{
		super(14, session, "cont_fac_g_cuenta_iva_isp_deducible",
				Messages.format("cuentaDe1", new String[] { Messages.get("IVA")
						+ " " + Messages.get("inversionSujetoPasivoDeducible") }),
				new TextValue(""));
		maxLength = 15;
		required = true;
	}

	@Override
	public void apply()
	{
		panel = Registry.panels.get(133);
	}
}
