/*
 * Declares the hidden boolean setting intro_lineas_compras_unidades, false by default and labelled
 * with usarUnidades. The session argument is unused.
 */
package com.taltetec.G4100.core.settings2;

import com.taltetec.G4100.settings2.Setting;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.BooleanValue;

public class PurchaseLineUnitsSetting extends Setting
{
	public PurchaseLineUnitsSetting(DatabaseSession session)
	{
		super(0,"intro_lineas_compras_unidades",Messages.get("usarUnidades"),new BooleanValue(false));
		hidden=true;
	}
}
