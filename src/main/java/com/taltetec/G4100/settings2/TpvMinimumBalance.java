/*
 * Decimal setting keyed saldo_a_mantener_en_tpv, with a zero default, a maxLength of 16, and extra
 * read from configuration.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.app.text.Messages;

@SuppressWarnings("serial")
public class TpvMinimumBalance extends Setting {
	public TpvMinimumBalance(DatabaseSession session) {
		// Unlike DeliveryNotesOneStar, the default's scale is the literal 2, and only extra reads
		// decimales_precios_totales; with that config at 4, the scale stays 2 and extra is 4.
		super(6, "saldo_a_mantener_en_tpv", Messages.get("saldoAMantenerEnTPV"), new DecimalValue(0L, 2));
		maxLength = 16;
		extra = ((IntValue) session.config.mapByName("decimales_precios_totales")).getInteger();
	}
}
