/*
 * Decimal setting "presupuestos_3_estrella" labelled only "(3)", default 0 at scale 2, limited to
 * 16 characters.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;

public class Budget3StarParam extends Setting {

	public Budget3StarParam(
		DatabaseSession session
	) {
		super(
			6,
			"presupuestos_3_estrella",
			"(3)",
			new DecimalValue(
				0L,
				2
			)
		);

		maxLength = 16;
		// Reads extra from the IntValue entry "decimales_precios_totales", so session.config must
		// already hold it.
		extra = ((IntValue)session.config.mapByName(
			"decimales_precios_totales"
		)).getInteger();
	}
}
