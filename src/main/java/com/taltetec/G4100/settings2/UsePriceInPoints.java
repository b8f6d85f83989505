/*
 * Boolean setting keyed usar_precio_en_puntos. Its BooleanValue(true) default makes it the only
 * boolean setting in this group that starts enabled.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

@SuppressWarnings("serial")
public class UsePriceInPoints extends Setting {
	public UsePriceInPoints(DatabaseSession session) {
		super(0, "usar_precio_en_puntos", Messages.get("usarPrecioEnPuntos"), new BooleanValue(true));
	}
}
