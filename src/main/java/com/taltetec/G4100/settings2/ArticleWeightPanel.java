/*
 * Settings group for the two article weight descriptors, units then decimals, tied to the article
 * table and marked readOnly in the constructor.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.tables.Articles;

public class ArticleWeightPanel extends SettingsGroup {
	public ArticleWeightPanel(int firstId) {
		super(Messages.get("pesoDeArticulos"), firstId);
		keys.add(ValueCache.findDescriptor("peso_articulos_unidades"));
		keys.add(ValueCache.findDescriptor("peso_articulos_decimales"));
		children.add(Articles.getInstance());
		readOnly = true;
	}
}
