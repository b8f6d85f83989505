/*
 * Declares the hidden list setting intro_lineas_compras_precio with default 2, labelled with
 * precio. Each apply() call replaces panel with the result of LinePriceTypes.create().
 */
package com.taltetec.G4100.core.settings2;

import com.taltetec.G4100.settings2.AbstractListSetting;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.LinePriceTypes;

public class PurchaseLinePriceSetting extends AbstractListSetting
{
	public PurchaseLinePriceSetting(DatabaseSession session)
	{
		super(session,"intro_lineas_compras_precio",Messages.get("precio"),new LongValue(2L));
		hidden=true;
	}

	@Override
	public void apply()
	{
		panel=LinePriceTypes.create();
	}
}
