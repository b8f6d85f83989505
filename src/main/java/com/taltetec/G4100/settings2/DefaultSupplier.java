/*
 * Declares required list setting "proveedor_por_defecto" with long default 0; apply() uses catalog
 * entry 68, the same panel the "proveedor_fabricacion" setting selects.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.app.text.Messages;

public class DefaultSupplier extends AbstractListSetting
{
	public DefaultSupplier(DatabaseSession es)
	{
		super(es, "proveedor_por_defecto", Messages.get("proveedorPorDefecto"), new LongValue(0));
		required = true;
	}
	
	@Override
	public void apply()
	{
		panel = Registry.catalog.get(68);
	}
}
