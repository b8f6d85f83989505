/*
 * Declares list setting "medio_de_pago_a_remesar_2" labelled "2", long default 0; apply() uses
 * catalog entry 55, like all three slots.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;

public class PaymentMethodToRemit2 extends AbstractListSetting
{
	public PaymentMethodToRemit2(DatabaseSession es)
	{
		super(es, "medio_de_pago_a_remesar_2", "2", new LongValue(0));
	}
	
	@Override
	public void apply()
	{
		panel = Registry.catalog.get(55);
	}
}
