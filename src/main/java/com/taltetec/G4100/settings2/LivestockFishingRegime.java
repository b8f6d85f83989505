/*
 * Declares setting "regimen_ganaderia_y_pesca" with currency default 0 at 2 places and maxLength
 * 8; extra is copied at construction from config entry "decimales_porcentaje_iva", cast to
 * Integer.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.app.text.Messages;

public class LivestockFishingRegime extends Setting
{
	public LivestockFishingRegime(DatabaseSession es)
	{
		super(8, "regimen_ganaderia_y_pesca", Messages.get("regimenGanaderiaYPesca"),
			new CurrencyValue(0, 2));
		maxLength = 8;
		extra = (Integer) es.config.mapByName("decimales_porcentaje_iva").getValue();
	}
}
