/*
 * Builds a read-only settings group with one decimals descriptor for article capacity, attached to
 * the Articles table.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.app.text.Messages;

public class ArticleCapacityField extends SettingsGroup {

	public ArticleCapacityField(int id) {
		super(Messages.get("capacidadArticulos"),id);
		keys.add(ValueCache.findDescriptor("capacidad_articulos_decimales"));
		children.add(Articles.getInstance());
		readOnly = true;
	}

}
