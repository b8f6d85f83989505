/*
 * Decimal setting keyed albaranes_1_estrella whose scale and extra value both come from the
 * decimales_precios_totales config entry.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.app.text.Messages;

@SuppressWarnings("serial")
public class DeliveryNotesOneStar extends Setting {
	public DeliveryNotesOneStar(DatabaseSession session) {
		// The label joins albaranes, "(1)" and lowercased estrella. The cast to IntValue throws
		// ClassCastException if that config entry has another type; e.g. at 2 decimals the default
		// is 0 with scale 2.
		super(6, "albaranes_1_estrella", Messages.get("albaranes") + " (" + "1" + ") " + Messages.get("estrella").toLowerCase(), new DecimalValue(0L, ((IntValue) session.config.mapByName("decimales_precios_totales")).getInteger()));
		maxLength = 16;
		// This repeats the same lookup, so extra always equals the scale given to the default
		// above.
		extra = ((IntValue) session.config.mapByName("decimales_precios_totales")).getInteger();
	}
}
