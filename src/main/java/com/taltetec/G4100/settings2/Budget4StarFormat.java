/*
 * Declares setting "presupuestos_4_estrella" labelled "(4)", decimal default 0 at 2 places,
 * maxLength 16; extra takes the integer from config entry "decimales_precios_totales".
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;

public class Budget4StarFormat extends Setting
{
	public Budget4StarFormat(DatabaseSession es)
	{
		super(6, "presupuestos_4_estrella", "(4)", new DecimalValue(0, 2));
		maxLength = 16;
		extra = ((IntValue) es.config.mapByName("decimales_precios_totales")).getInteger();
	}
}
