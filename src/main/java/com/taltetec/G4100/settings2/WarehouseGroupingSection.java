/*
 * Settings group holding only the "campo_agrupacion_almacen" descriptor under a localized title,
 * with 4 appended to defaultIds.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;

public class WarehouseGroupingSection extends SettingsGroup {
	public WarehouseGroupingSection(int id) {
		super(Messages.get("agrupacionAlmacen"), id);
		keys.add(ValueCache.findDescriptor("campo_agrupacion_almacen"));
		defaultIds.add(4);
	}
}
