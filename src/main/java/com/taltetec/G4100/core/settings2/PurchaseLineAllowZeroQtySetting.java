/*
 * Declares the hidden boolean setting intro_lineas_compras_permi_cant_0, off by default. It reuses
 * the permitirCantidadCero label of the expense-line counterpart.
 */
package com.taltetec.G4100.core.settings2;

import com.taltetec.G4100.settings2.Setting;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.BooleanValue;

public class PurchaseLineAllowZeroQtySetting extends Setting
{
	public PurchaseLineAllowZeroQtySetting(DatabaseSession session)
	{
		super(0,"intro_lineas_compras_permi_cant_0",Messages.get("permitirCantidadCero"),new BooleanValue(false));
		hidden=true;
	}
}
