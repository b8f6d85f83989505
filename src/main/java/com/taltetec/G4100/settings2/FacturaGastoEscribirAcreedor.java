/*
 * Declares the required boolean setting "cont_fac_g_esc_acreedor", which defaults to false. It is
 * labelled by passing the "acreedor" text to the "escribir1" format.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class FacturaGastoEscribirAcreedor extends Setting
{
	public FacturaGastoEscribirAcreedor(DatabaseSession session)
	{
		super(0, "cont_fac_g_esc_acreedor", Messages.format("escribir1",
				new String[] { Messages.get("acreedor") }),
				new BooleanValue(false));
		required = true;
	}
}
