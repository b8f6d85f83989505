/*
 * Declares the required destination warehouse setting, keyed almacen_destino_fabricacion with
 * default id 1, built with the constructor form that takes no leading number.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.settings2.Registry;

public class DestinationWarehouseParam extends AbstractListSetting
{
	public DestinationWarehouseParam(DatabaseSession session)
	{
		super(session,"almacen_destino_fabricacion",Messages.get("almacenDeDestino"),
			new LongValue(1L));

		required = true;
	}

	@Override
	public void apply()
	{
		// Registry entry 87 is the same one used by the default and origin warehouse settings.
		panel = Registry.get(87);
	}
}
