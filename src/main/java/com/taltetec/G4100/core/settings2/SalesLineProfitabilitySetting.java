/*
 * Declares the hidden, required list setting intro_lineas_ventas_rentabilidad with default 0,
 * labelled by filling mostrar1 with rentabilidad. apply() takes PriceBaseItems.getInstance(), the
 * same source both sales price settings use.
 */
package com.taltetec.G4100.core.settings2;

import com.taltetec.G4100.settings2.AbstractListSetting;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.PriceBaseItems;

public class SalesLineProfitabilitySetting extends AbstractListSetting
{
	public SalesLineProfitabilitySetting(DatabaseSession session)
	{
		super(session,"intro_lineas_ventas_rentabilidad",Messages.format("mostrar1",new String[]{Messages.get("rentabilidad")}),new LongValue(0L));
		hidden=true;
		required=true;
	}

	@Override
	public void apply()
	{
		panel=PriceBaseItems.getInstance();
	}
}
