/*
 * Declares the required boolean setting "cont_fac_c_esc_proveedor", which defaults to false. It is
 * labelled by passing the "proveedor" text as the single argument to the "escribir1" format.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class FacturaClienteEscribirProveedor extends Setting
{
	public FacturaClienteEscribirProveedor(DatabaseSession session)
	{
		super(0, "cont_fac_c_esc_proveedor", Messages.format("escribir1",
				new String[] { Messages.get("proveedor") }),
				new BooleanValue(false));
		required = true;
	}
}
