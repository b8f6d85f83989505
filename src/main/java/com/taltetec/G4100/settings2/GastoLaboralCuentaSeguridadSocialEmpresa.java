/*
 * Declares the required text setting "cont_gas_lab_cuenta_seg_soc_empresa", defaulting to
 * "642001". It is labelled by "cuentaDe1" filled with the "seguridadSocialCargoEmpresa" text.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class GastoLaboralCuentaSeguridadSocialEmpresa extends
		AbstractListSetting
{
	public GastoLaboralCuentaSeguridadSocialEmpresa(DatabaseSession session)
	{
		super(14, session, "cont_gas_lab_cuenta_seg_soc_empresa",
				Messages.format("cuentaDe1", new String[] { Messages
						.get("seguridadSocialCargoEmpresa") }),
				new TextValue("642001"));
		// The six-character default fits well inside this 15-character limit.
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
