/*
 * Declares the hidden boolean setting intro_lineas_compras_calc_unidades, false by default and
 * labelled with calcularCantidadDesdeUnidades. The session argument is never read.
 */
package com.taltetec.G4100.core.settings2;

import com.taltetec.G4100.settings2.Setting;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.BooleanValue;

public class PurchaseLineUnitCalcSetting extends Setting
{
	public PurchaseLineUnitCalcSetting(DatabaseSession session)
	{
		super(0,"intro_lineas_compras_calc_unidades",Messages.get("calcularCantidadDesdeUnidades"),new BooleanValue(false));
		hidden=true;
	}
}
