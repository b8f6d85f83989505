/*
 * Declares the hidden boolean setting intro_lineas_compras_cajas, false by default and labelled
 * with usarCajas. The session argument is unused.
 */
package com.taltetec.G4100.core.settings2;

import com.taltetec.G4100.settings2.Setting;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.BooleanValue;

public class PurchaseLineBoxesSetting extends Setting
{
	public PurchaseLineBoxesSetting(DatabaseSession session)
	{
		super(0,"intro_lineas_compras_cajas",Messages.get("usarCajas"),new BooleanValue(false));
		hidden=true;
	}
}
