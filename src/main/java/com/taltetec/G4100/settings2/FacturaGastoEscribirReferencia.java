/*
 * Declares the required boolean setting "cont_fac_g_esc_referencia", which defaults to true. It is
 * labelled by passing the "referenciaExterna" text to the "escribir1" format.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class FacturaGastoEscribirReferencia extends Setting
{
	public FacturaGastoEscribirReferencia(DatabaseSession session)
	{
		super(0, "cont_fac_g_esc_referencia", Messages.format("escribir1",
				new String[] { Messages.get("referenciaExterna") }),
				new BooleanValue(true));
		required = true;
	}
}
