/*
 * Setting iva_por_defecto holds a CurrencyValue built from 2100L and 0, and its input is capped at
 * 8 characters.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.app.text.Messages;

public class DefaultVatItem extends Setting {

	public DefaultVatItem(DatabaseSession session) {
		super(8, "iva_por_defecto", Messages.get("ivaPorDefecto"), new CurrencyValue(2100L, 0));
		maxLength = 8;
		// The session must be non-null, and the cast throws ClassCastException unless the
		// decimales_porcentaje_iva value is an Integer.
		extra = (Integer) session.config.mapByName("decimales_porcentaje_iva").getValue();
	}

}
