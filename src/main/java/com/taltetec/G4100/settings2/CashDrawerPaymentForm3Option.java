/*
 * Defines the list setting forma_pago_portamonedas_3 with a default of 0. Its caption fills
 * formaDePagoParaCajon1 with the digit "3", and apply sets the panel to registry table 56, the
 * same table the other slots use.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.app.text.Messages;

public class CashDrawerPaymentForm3Option extends AbstractListSetting {
	
	public CashDrawerPaymentForm3Option(DatabaseSession session) {
		super(
				session,
				"forma_pago_portamonedas_3",
				Messages.format(
						"formaDePagoParaCajon1",
						new String[] { "3" }
				),
				new LongValue(0L)
		);
	}

	@Override
	public void apply() {
		panel = Registry.instance.getTable(56);
	}

}
