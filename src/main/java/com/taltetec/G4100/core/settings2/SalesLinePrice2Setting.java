/*
 * Declares the hidden, required list setting intro_lineas_ventas_precio_2 with default 0. Its
 * mostrar1 label equals the first price setting's, so only the key tells them apart. apply() uses
 * PriceBaseItems.getInstance().
 */
package com.taltetec.G4100.core.settings2;

import com.taltetec.G4100.settings2.AbstractListSetting;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.PriceBaseItems;

public class SalesLinePrice2Setting extends AbstractListSetting
{
	public SalesLinePrice2Setting(DatabaseSession session)
	{
		super(session,"intro_lineas_ventas_precio_2",Messages.format("mostrar1",new String[]{Messages.get("precio")}),new LongValue(0L));
		hidden=true;
		required=true;
	}

	@Override
	public void apply()
	{
		panel=PriceBaseItems.getInstance();
	}
}
