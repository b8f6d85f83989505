/*
 * Declares the hidden, required boolean setting intro_lineas_ventas_precio_cliente, false by
 * default. Its label fills the mostrar1 pattern with the ultimoPrecioCliente message.
 */
package com.taltetec.G4100.core.settings2;

import com.taltetec.G4100.settings2.Setting;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.BooleanValue;

public class SalesLineCustomerPriceSetting extends Setting
{
	public SalesLineCustomerPriceSetting(DatabaseSession session)
	{
		super(0,"intro_lineas_ventas_precio_cliente",Messages.format("mostrar1",new String[]{Messages.get("ultimoPrecioCliente")}),new BooleanValue(false));
		hidden=true;
		required=true;
	}
}
