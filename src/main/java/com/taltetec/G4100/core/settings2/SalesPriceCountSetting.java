/*
 * Declares the integer setting numero_de_precios_de_venta with default 3, bounded from 1 through
 * 5, so a count of zero falls below the range.
 */
package com.taltetec.G4100.core.settings2;

import com.taltetec.G4100.settings2.Setting;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.IntValue;

public class SalesPriceCountSetting extends Setting
{
	public SalesPriceCountSetting(DatabaseSession session)
	{
		super(2,"numero_de_precios_de_venta",Messages.get("numeroDePreciosDeVenta"),new IntValue(3));
		minimum=1;
		maximum=5;
		maxLength=2;
	}
}
