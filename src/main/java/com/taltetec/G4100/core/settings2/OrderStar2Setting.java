/*
 * Follows the first order-star setting's shape under pedidos_2_estrella but is labelled only
 * "(2)". extra again comes from the decimales_precios_totales IntValue in the session config.
 */
package com.taltetec.G4100.core.settings2;

import com.taltetec.G4100.settings2.Setting;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;

public class OrderStar2Setting extends Setting
{
	public OrderStar2Setting(DatabaseSession session)
	{
		super(6,"pedidos_2_estrella","(2)",new DecimalValue(0L,2));
		maxLength=16;
		extra=((IntValue)session.config.mapByName("decimales_precios_totales")).getInteger();
	}
}
