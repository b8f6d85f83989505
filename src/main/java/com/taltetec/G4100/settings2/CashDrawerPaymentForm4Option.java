/*
 * Defines the list setting forma_pago_portamonedas_4 with a default of 0. Its caption fills
 * formaDePagoParaCajon1 with "4", and apply sets the panel to registry table 56; this class
 * differs from the other slot classes only in that digit.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.app.text.Messages;

public class CashDrawerPaymentForm4Option extends AbstractListSetting {
	
	public CashDrawerPaymentForm4Option(DatabaseSession session) {
		super(
				session,
				"forma_pago_portamonedas_4",
				Messages.format(
						"formaDePagoParaCajon1",
						new String[] { "4" }
				),
				new LongValue(0L)
		);
	}

	@Override
	public void apply() {
		panel = Registry.instance.getTable(56);
	}

}
