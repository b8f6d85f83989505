/*
 * Declares the required text setting "cont_gas_lab_cuenta_sueldos_salarios", defaulting to "640".
 * It is labelled by "cuentaDe1" filled with the "sueldosYSalarios" text.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class GastoLaboralCuentaSueldosSalarios extends AbstractListSetting
{
	public GastoLaboralCuentaSueldosSalarios(DatabaseSession session)
	{
		super(14, session, "cont_gas_lab_cuenta_sueldos_salarios",
				Messages.format("cuentaDe1",
						new String[] { Messages.get("sueldosYSalarios") }),
				new TextValue("640"));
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
