/*
 * Declares the required boolean setting "actualizar_iva_facturas", which defaults to true. Its
 * label is built in two steps: the "facturas" text is passed into "ivaDe1", and that result is
 * passed into "actualizar1".
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class ActualizarIvaFacturas extends Setting
{
	public ActualizarIvaFacturas(DatabaseSession session)
	{
		super(0, "actualizar_iva_facturas", Messages.format("actualizar1",
				new String[] { Messages.format("ivaDe1",
						new String[] { Messages.get("facturas") }) }),
				new BooleanValue(true));
		required = true;
	}
}
