/*
 * Setting "albaranes_2_estrella", labelled "(2)", with a decimal default of 0. Both that default
 * and extra take the "decimales_precios_totales" integer from the session config.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.access.DatabaseSession;

public class DeliveryNoteTwoStars extends Setting {
	public DeliveryNoteTwoStars(DatabaseSession s) {
		super(6, "albaranes_2_estrella", "(2)", new DecimalValue(0L, ((IntValue)s.config
			.mapByName("decimales_precios_totales")).getInteger()));
		maxLength = 16;
		// The config entry is read again here, so with that entry at 2, extra and the default's
		// second argument are both 2. Either cast throws ClassCastException if the entry is not an
		// IntValue.
		extra = ((IntValue)s.config.mapByName("decimales_precios_totales")).getInteger();
	}
}
