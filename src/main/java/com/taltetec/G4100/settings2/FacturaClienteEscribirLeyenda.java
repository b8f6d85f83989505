/*
 * Declares the required boolean setting "cont_fac_c_esc_leyenda", which defaults to true. It is
 * labelled by passing the "leyenda" text as the single argument to the "escribir1" format.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class FacturaClienteEscribirLeyenda extends Setting
{
	public FacturaClienteEscribirLeyenda(DatabaseSession session)
	{
		super(0, "cont_fac_c_esc_leyenda", Messages.format("escribir1",
				new String[] { Messages.get("leyenda") }),
				new BooleanValue(true));
		required = true;
	}
}
