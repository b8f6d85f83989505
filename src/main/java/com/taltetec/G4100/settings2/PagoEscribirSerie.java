/*
 * Declares the required boolean setting "cont_pago_esc_serie", which defaults to false. It is
 * labelled by passing the "serie" text to the "escribir1" format.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class PagoEscribirSerie extends Setting
{
	public PagoEscribirSerie(DatabaseSession session)
	{
		super(0, "cont_pago_esc_serie", Messages.format("escribir1",
				new String[] { Messages.get("serie") }),
				new BooleanValue(false));
		required = true;
	}
}
