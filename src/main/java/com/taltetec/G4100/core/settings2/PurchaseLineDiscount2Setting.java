/*
 * Declares the hidden list setting intro_lineas_compras_descuento_2 with default 4, labelled with
 * descuento plus " 2". apply() installs LineDiscountTypes.create() as panel, the same source the
 * first discount setting uses.
 */
package com.taltetec.G4100.core.settings2;

import com.taltetec.G4100.settings2.AbstractListSetting;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.LineDiscountTypes;

public class PurchaseLineDiscount2Setting extends AbstractListSetting
{
	public PurchaseLineDiscount2Setting(DatabaseSession session)
	{
		super(session,"intro_lineas_compras_descuento_2",Messages.get("descuento")+" 2",new LongValue(4L));
		hidden=true;
	}

	@Override
	public void apply()
	{
		panel=LineDiscountTypes.create();
	}
}
