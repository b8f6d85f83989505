/*
 * Builds a read-only settings group holding the two article length descriptors, units first and
 * then decimals, with the Articles table linked as its only child.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.tables.Articles;

public class ArticleMeasuresPanel extends SettingsGroup {
    public ArticleMeasuresPanel (int id) {
		super(Messages.get("medidasDeArticulos"), id);

		keys.add(ValueCache.findDescriptor("longitud_articulos_unidades"));
		keys.add(ValueCache.findDescriptor("longitud_articulos_decimales"));
		children.add(Articles.getInstance());

		readOnly = true;
	}
}
