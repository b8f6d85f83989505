/*
 * Sets up the required credit opening concept as a list setting keyed apertura_haber, default 0;
 * apply takes its panel from registry entry 135.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.settings2.Registry;

public class CreditOpeningParam extends AbstractListSetting
{
	public CreditOpeningParam(DatabaseSession session)
	{
		super(15,session,"apertura_haber",Messages.get("conceptoHaber"),
			new IntValue(0));

		// Nine characters fit the maximum 999999999, which is still below the int limit of
		// 2147483647.
		maxLength = 9;
		minimum = 0;
		maximum = 999999999;
		required = true;
	}

	@Override
	public void apply()
	{
		// DebitOpeningParam looks up this same registry entry, so both opening concepts use one
		// panel source.
		panel = Registry.get(135);
	}
}
