/*
 * List setting keyed remesa_situacion_pago, with a default of 0. Its label is situacionAlRemesar1
 * formatted with the pagos message.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.CollectionPaymentSituations;
import com.taltetec.G4100.app.text.Messages;

public class RemittancePaymentSituation extends AbstractListSetting {
	public RemittancePaymentSituation(DatabaseSession session) {
		super(session, "remesa_situacion_pago", Messages.format("situacionAlRemesar1", new String[]{Messages.get("pagos")}), new LongValue(0L));
	}

	@Override
	public void apply() {
		// Here panel comes from CollectionPaymentSituations.create() instead of a numbered session
		// table, so table numbers play no part in this setting.
		panel = CollectionPaymentSituations.create();
	}
}
