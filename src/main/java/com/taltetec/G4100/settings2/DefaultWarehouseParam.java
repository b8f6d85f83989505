/*
 * Declares the required default warehouse setting, keyed almacen_por_defecto with default id 1;
 * apply points its panel at registry entry 87, shared with the origin and destination warehouse
 * settings.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.settings2.Registry;

public class DefaultWarehouseParam extends AbstractListSetting
{
	public DefaultWarehouseParam(DatabaseSession session)
	{
		super(session,"almacen_por_defecto",Messages.get("almacenPorDefecto"),
			new LongValue(1L));

		required = true;
	}

	@Override
	public void apply()
	{
		panel = Registry.get(87);
	}
}
