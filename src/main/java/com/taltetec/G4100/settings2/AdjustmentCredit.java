/*
 * Declares a required list setting "regularizacion_haber" with integer default 0, bounded 0 to
 * 999999999, whose nine digits fit maxLength 9; apply() sets panel to catalog entry 135.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.app.text.Messages;

public class AdjustmentCredit extends AbstractListSetting
{
	public AdjustmentCredit(DatabaseSession es)
	{
		super(15, es, "regularizacion_haber", Messages.get("conceptoHaber"), 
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
