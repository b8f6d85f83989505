/*
 * Declares list setting "medio_de_pago_a_remesar_1" labelled "1", long default 0; apply() uses
 * catalog entry 55, like all three slots.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;

public class PaymentMethodToRemit1 extends AbstractListSetting
{
	public PaymentMethodToRemit1(DatabaseSession es)
	{
		super(es, "medio_de_pago_a_remesar_1", "1", new LongValue(0));
	}
	
	@Override
	public void apply()
	{
		panel = Registry.catalog.get(55);
	}
}
