/*
 * Decimal setting "presupuestos_1_estrella", default 0 at scale 2, limited to 16 characters,
 * labelled by joining the localized budgets text, " (1) " and the lowercased star text.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.app.text.Messages;

public class Budget1StarParam extends Setting {

	public Budget1StarParam(
		DatabaseSession session
	) {
		super(
			6,
			"presupuestos_1_estrella",
			Messages.get("presupuestos") + " (1) " +
			Messages.get("estrella").toLowerCase(),
			new DecimalValue(
				0L,
				2
			)
		);

		maxLength = 16;
		// The cast requires the session's "decimales_precios_totales" entry to be an IntValue,
		// otherwise construction throws ClassCastException.
		extra = ((IntValue)session.config.mapByName(
			"decimales_precios_totales"
		)).getInteger();
	}
}
