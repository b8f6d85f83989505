/*
 * Declares the decimal setting pedidos_1_estrella with default DecimalValue(0L,2). Its extra field
 * is copied from the IntValue stored under decimales_precios_totales in the session config, so an
 * entry of a different type fails the cast.
 */
package com.taltetec.G4100.core.settings2;

import com.taltetec.G4100.settings2.Setting;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;

public class OrderStar1Setting extends Setting
{
	public OrderStar1Setting(DatabaseSession session)
	{
		super(6,"pedidos_1_estrella",Messages.get("pedidos")+" (1) "+Messages.get("estrella").toLowerCase(),new DecimalValue(0L,2));
		maxLength=16;
		extra=((IntValue)session.config.mapByName("decimales_precios_totales")).getInteger();
	}
}
