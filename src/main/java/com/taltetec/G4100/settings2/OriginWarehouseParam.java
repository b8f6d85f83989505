/*
 * Declares the required origin warehouse setting, keyed almacen_origen_fabricacion with default id
 * 1; apply uses registry entry 87 like the other warehouse settings.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.settings2.Registry;

public class OriginWarehouseParam extends AbstractListSetting
{
	public OriginWarehouseParam(DatabaseSession session)
	{
		super(session,"almacen_origen_fabricacion",Messages.get("almacenDeOrigen"),
			new LongValue(1L));

		required = true;
	}

	@Override
	public void apply()
	{
		panel = Registry.get(87);
	}
}
