/*
 * Declares the required boolean setting "cont_gas_lab_nombre_trabajador", which defaults to false.
 * It is labelled directly by the "nombreTrabajador" text, with no format template.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class GastoLaboralNombreTrabajador extends Setting
{
	public GastoLaboralNombreTrabajador(DatabaseSession session)
	{
		super(0, "cont_gas_lab_nombre_trabajador", Messages
				.get("nombreTrabajador"), new BooleanValue(false));
		required = true;
	}
}
