/*
 * Declares the required boolean setting "cont_fac_g_esc_codigo", which defaults to true. It is
 * labelled by passing the "codigo" text to the "escribir1" format.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class FacturaGastoEscribirCodigo extends Setting
{
	public FacturaGastoEscribirCodigo(DatabaseSession session)
	{
		super(0, "cont_fac_g_esc_codigo", Messages.format("escribir1",
				new String[] { Messages.get("codigo") }),
				new BooleanValue(true));
		required = true;
	}
}
