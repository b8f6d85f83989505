/*
 * Declares the hidden list setting intro_lineas_compras_descuento with default 3. apply() installs
 * LineDiscountTypes.create() as panel, the same source the second discount setting uses with its
 * default of 4.
 */
package com.taltetec.G4100.core.settings2;

import com.taltetec.G4100.settings2.AbstractListSetting;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.LineDiscountTypes;

public class PurchaseLineDiscountSetting extends AbstractListSetting
{
	public PurchaseLineDiscountSetting(DatabaseSession session)
	{
		super(session,"intro_lineas_compras_descuento",Messages.get("descuento"),new LongValue(3L));
		hidden=true;
	}

	@Override
	public void apply()
	{
		panel=LineDiscountTypes.create();
	}
}
