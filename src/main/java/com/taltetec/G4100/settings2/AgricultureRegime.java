/*
 * Declares setting "regimen_agricultura" with currency default 0 at 2 places and maxLength 8;
 * extra is copied once, at construction, from config entry "decimales_porcentaje_iva" cast to
 * Integer.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.app.text.Messages;

public class AgricultureRegime extends Setting
{
	public AgricultureRegime(DatabaseSession es)
	{
		super(8, "regimen_agricultura", Messages.get("regimenAgricultura"), 
			new CurrencyValue(0, 2));
		maxLength = 8;
		extra = (Integer) es.config.mapByName("decimales_porcentaje_iva").getValue();
	}
}
