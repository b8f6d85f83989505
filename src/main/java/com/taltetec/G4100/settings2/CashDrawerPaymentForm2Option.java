/*
 * Defines the list setting forma_pago_portamonedas_2 with a default of 0. Its caption fills
 * formaDePagoParaCajon1 with "2", and apply sets the panel to registry table 56, the table the
 * slot 3 to 6 options also use.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.app.text.Messages;

public class CashDrawerPaymentForm2Option extends AbstractListSetting {
	
	public CashDrawerPaymentForm2Option(DatabaseSession session) {
		super(
				session,
				"forma_pago_portamonedas_2",
				Messages.format(
						"formaDePagoParaCajon1",
						new String[] { "2" }
				),
				new LongValue(0L)
		);
	}

	@Override
	public void apply() {
		panel = Registry.instance.getTable(56);
	}

}
