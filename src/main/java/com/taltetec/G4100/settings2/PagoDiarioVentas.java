/*
 * Declares the required boolean setting "cont_pago_diario_ventas", which defaults to false. It is
 * labelled by passing the "gastos" text to the "diarioDe1" format.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class PagoDiarioVentas extends Setting
{
	public PagoDiarioVentas(DatabaseSession session)
	{
		super(0, "cont_pago_diario_ventas", Messages.format("diarioDe1",
				new String[] { Messages.get("gastos") }),
				new BooleanValue(false));
		required = true;
	}
}
