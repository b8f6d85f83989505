/*
 * Declares required list setting "regularizacion_cuentas_resultados" holding text, default
 * "129000", up to 15 characters; its label fills "cuentaDe1" with "resultados", and apply() uses
 * catalog entry 133.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class ProfitLossAccountAdjustment extends AbstractListSetting
{
	public ProfitLossAccountAdjustment(DatabaseSession es)
	{
		super(14, es, "regularizacion_cuentas_resultados",
			Messages.format("cuentaDe1",
			new String[] {Messages.get("resultados")}), new TextValue("129000"));
		maxLength = 15;
		required = true;
	}

	@Override
	public void apply()
	{
		panel = Registry.catalog.get(133);
	}
}
