/*
 * Declares a required, hidden list setting "ajuste_existencias_cliente" labelled by the "persona"
 * message, with long default 1; apply() takes its panel from catalog entry 57.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.app.text.Messages;

public class CustomerStockAdjustment extends AbstractListSetting
{
	public CustomerStockAdjustment(DatabaseSession es)
	{
		super(es, "ajuste_existencias_cliente", Messages.get("persona"), new LongValue(1));
		required = true;
		hidden = true;
	}
	
	@Override
	public void apply()
	{
		panel = Registry.catalog.get(57);
	}
}
