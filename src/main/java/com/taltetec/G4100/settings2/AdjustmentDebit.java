/*
 * Declares the required list setting "regularizacion_debe" with the same limits as the credit one:
 * integer default 0, range 0 to 999999999 in nine characters, and apply() selects catalog entry
 * 135.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.app.text.Messages;

public class AdjustmentDebit extends AbstractListSetting
{
	public AdjustmentDebit(DatabaseSession es)
	{
		super(15, es, "regularizacion_debe", Messages.get("conceptoDebe"), 
			new IntValue(0));
		maxLength = 9;
		minimum = 0;
		maximum = 999999999;
		required = true;
	}

	@Override
	public void apply()
	{
		panel = Registry.catalog.get(135);
	}
}
