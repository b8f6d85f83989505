/*
 * Declares required list setting "proveedor_fabricacion" with long default 0; apply() uses catalog
 * entry 68, the same panel as the "proveedor_por_defecto" setting.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.app.text.Messages;

public class ManufacturingSupplier extends AbstractListSetting
{
	public ManufacturingSupplier(DatabaseSession es)
	{
		super(es, "proveedor_fabricacion", Messages.get("proveedor"), new LongValue(0));
		required = true;
	}
	
	@Override
	public void apply()
	{
		panel = Registry.catalog.get(68);
	}
}
