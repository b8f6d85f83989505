/*
 * Declares the required boolean setting stored under the key "cont_pago_esc_pesrona", exactly as
 * spelled, which defaults to false. It is labelled by passing "persona" to "escribir1".
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class PagoEscribirPersona extends Setting
{
	public PagoEscribirPersona(DatabaseSession session)
	{
		super(0, "cont_pago_esc_pesrona", Messages.format("escribir1",
				new String[] { Messages.get("persona") }),
				new BooleanValue(false));
		required = true;
	}
}
