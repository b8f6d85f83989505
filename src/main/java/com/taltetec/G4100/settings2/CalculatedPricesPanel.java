/*
 * Settings group listing the five calculated price origin descriptors, with the article table as
 * its only child and readOnly set after both lists are filled.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.tables.Articles;

public class CalculatedPricesPanel extends SettingsGroup {
	public CalculatedPricesPanel(int firstId) {
		super(Messages.get("preciosCalculados"), firstId);
		// Suffixes 1 to 5 are appended in ascending order.
		keys.add(ValueCache.findDescriptor("precios_calculados_origen_1"));
		keys.add(ValueCache.findDescriptor("precios_calculados_origen_2"));
		keys.add(ValueCache.findDescriptor("precios_calculados_origen_3"));
		keys.add(ValueCache.findDescriptor("precios_calculados_origen_4"));
		keys.add(ValueCache.findDescriptor("precios_calculados_origen_5"));
		children.add(Articles.getInstance());
		readOnly = true;
	}
}
