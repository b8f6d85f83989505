/*
 * Defines the list setting forma_pago_portamonedas_5 with a default of 0. Its caption fills
 * formaDePagoParaCajon1 with "5", and apply sets the panel to registry table 56, which every cash
 * drawer slot option shares.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.app.text.Messages;

public class CashDrawerPaymentForm5Option extends AbstractListSetting {
	
	public CashDrawerPaymentForm5Option(DatabaseSession session) {
		super(
				session,
				"forma_pago_portamonedas_5",
				Messages.format(
						"formaDePagoParaCajon1",
						new String[] { "5" }
				),
				new LongValue(0L)
		);
	}

	@Override
	public void apply() {
		panel = Registry.instance.getTable(56);
	}

}
