/*
 * Declares boolean setting "mostrar_nif_clientes_en_q19", default true, setting no flags or limits
 * beyond the base constructor call.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class ShowCustomerTaxIdInQ19 extends Setting
{
	public ShowCustomerTaxIdInQ19(DatabaseSession es)
	{
		super(0, "mostrar_nif_clientes_en_q19", Messages.get("mostrarNifClientesEnQ19"),
			new BooleanValue(true));
	}
}
