/*
 * Declares list setting "moneda" with long default 1; rather than a catalog entry, apply() builds
 * its panel by calling CurrencyTypes.create() on every call.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.CurrencyTypes;
import com.taltetec.G4100.app.text.Messages;

public class CurrencySetting extends AbstractListSetting
{
	public CurrencySetting(DatabaseSession es)
	{
		super(es, "moneda", Messages.get("moneda"), new LongValue(1));
	}
	
	@Override
	public void apply()
	{
		panel = CurrencyTypes.create();
	}
}
