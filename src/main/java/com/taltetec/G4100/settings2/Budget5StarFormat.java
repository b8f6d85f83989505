/*
 * Declares setting "presupuestos_5_estrella" labelled "(5)", decimal default 0 at 2 places,
 * maxLength 16; extra takes the integer from config entry "decimales_precios_totales".
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;

public class Budget5StarFormat extends Setting
{
	public Budget5StarFormat(DatabaseSession es)
	{
		super(6, "presupuestos_5_estrella", "(5)", new DecimalValue(0, 2));
		maxLength = 16;
		extra = ((IntValue) es.config.mapByName("decimales_precios_totales")).getInteger();
	}
}
