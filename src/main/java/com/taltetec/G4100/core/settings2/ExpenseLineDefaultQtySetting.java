/*
 * Declares the hidden boolean setting intro_lineas_gastos_poner_cant_1, which defaults to true,
 * unlike the allow-zero flag beside it, and is labelled with ponerCantidadPorOmision.
 */
package com.taltetec.G4100.core.settings2;

import com.taltetec.G4100.settings2.Setting;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.BooleanValue;

public class ExpenseLineDefaultQtySetting extends Setting
{
	public ExpenseLineDefaultQtySetting(DatabaseSession session)
	{
		super(0,"intro_lineas_gastos_poner_cant_1",Messages.get("ponerCantidadPorOmision"),new BooleanValue(true));
		hidden=true;
	}
}
