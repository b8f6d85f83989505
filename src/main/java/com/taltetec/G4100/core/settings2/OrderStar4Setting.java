/*
 * Follows the first order-star setting's shape under pedidos_4_estrella, labelled only "(4)".
 * extra is read from the decimales_precios_totales IntValue in the session config.
 */
package com.taltetec.G4100.core.settings2;

import com.taltetec.G4100.settings2.Setting;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;

public class OrderStar4Setting extends Setting
{
	public OrderStar4Setting(DatabaseSession session)
	{
		super(6,"pedidos_4_estrella","(4)",new DecimalValue(0L,2));
		maxLength=16;
		extra=((IntValue)session.config.mapByName("decimales_precios_totales")).getInteger();
	}
}
