/*
 * Integer setting named capacidad_articulos_decimales, labeled decimales, with default 2, minimum
 * 0, maximum 6 and a two-character entry limit.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.app.text.Messages;

public class ItemDecimalCapacitySetting extends Setting {

	public ItemDecimalCapacitySetting(DatabaseSession session) {
		super(2, "capacidad_articulos_decimales", Messages.get("decimales"), new IntValue(2));
		this.minimum = 0;
		this.maximum = 6;
		this.maxLength = 2;
	}

}
