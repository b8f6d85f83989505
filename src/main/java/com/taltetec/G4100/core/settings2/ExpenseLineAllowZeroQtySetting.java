/*
 * Declares the hidden boolean setting intro_lineas_gastos_permi_cant_0, off by default. The
 * permitirCantidadCero label key is shared with the purchase-line counterpart.
 */
package com.taltetec.G4100.core.settings2;

import com.taltetec.G4100.settings2.Setting;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.BooleanValue;

public class ExpenseLineAllowZeroQtySetting extends Setting
{
	public ExpenseLineAllowZeroQtySetting(DatabaseSession session)
	{
		super(0,"intro_lineas_gastos_permi_cant_0",Messages.get("permitirCantidadCero"),new BooleanValue(false));
		hidden=true;
	}
}
