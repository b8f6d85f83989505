/*
 * Defines the list setting forma_pago_portamonedas_6 with a default of 0. Its caption fills
 * formaDePagoParaCajon1 with "6", and apply sets the panel to registry table 56, matching the slot
 * 2 to 5 options.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.app.text.Messages;

public class CashDrawerPaymentForm6Option extends AbstractListSetting {
	
	public CashDrawerPaymentForm6Option(DatabaseSession session) {
		super(
				session,
				"forma_pago_portamonedas_6",
				Messages.format(
						"formaDePagoParaCajon1",
						new String[] { "6" }
				),
				new LongValue(0L)
		);
	}

	@Override
	public void apply() {
		panel = Registry.instance.getTable(56);
	}

}
