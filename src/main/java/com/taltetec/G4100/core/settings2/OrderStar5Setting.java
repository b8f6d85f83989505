/*
 * Follows the first order-star setting's shape under pedidos_5_estrella, labelled only "(5)".
 * extra is read from the decimales_precios_totales IntValue in the session config.
 */
package com.taltetec.G4100.core.settings2;

import com.taltetec.G4100.settings2.Setting;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;

public class OrderStar5Setting extends Setting
{
	public OrderStar5Setting(DatabaseSession session)
	{
		super(6,"pedidos_5_estrella","(5)",new DecimalValue(0L,2));
		maxLength=16;
		extra=((IntValue)session.config.mapByName("decimales_precios_totales")).getInteger();
	}
}
