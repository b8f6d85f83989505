/*
 * Defines the list setting forma_pago_tpv_3 with a default of 0, flagged required, hidden and
 * voice. Its caption is the bare string "3", with no message lookup, and apply sets the panel to
 * registry table 56.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;

public class TpvPaymentForm3Option extends AbstractListSetting {

	public TpvPaymentForm3Option(DatabaseSession session) {
		super(
				session,
				"forma_pago_tpv_3",
				"3",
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
