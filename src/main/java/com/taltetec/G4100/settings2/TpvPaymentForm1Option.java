/*
 * Defines the list setting forma_pago_tpv_1 with a default of 0, flagged required, hidden and
 * voice. Its caption is the literal "1" rather than a localized message, and apply uses registry
 * table 56, as the cash drawer options do.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;

public class TpvPaymentForm1Option extends AbstractListSetting {

	public TpvPaymentForm1Option(DatabaseSession session) {
		super(
				session,
				"forma_pago_tpv_1",
				"1",
				new LongValue(0L)
		);
		required = true;
		hidden = true;
		voice = true;
	}

	@Override
	public void apply() {
		panel = Registry.instance.getTable(56);
	}

}
