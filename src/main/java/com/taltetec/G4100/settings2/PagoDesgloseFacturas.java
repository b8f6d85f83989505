/*
 * Declares the required boolean setting "cont_pago_desglose_facturas", which defaults to false. It
 * is labelled by passing the "facturas" text as the single argument to the "desglosePor1" format.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class PagoDesgloseFacturas extends Setting
{
	public PagoDesgloseFacturas(DatabaseSession session)
	{
		super(0, "cont_pago_desglose_facturas", Messages.format("desglosePor1",
				new String[] { Messages.get("facturas") }),
				new BooleanValue(false));
		required = true;
	}
}
