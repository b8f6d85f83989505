/*
 * Settings group holding the series descriptor for usual orders, with the series table as its only
 * child.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.tables.Series;

public class UsualOrdersPanel extends SettingsGroup {
	public UsualOrdersPanel(int firstId) {
		super(Messages.get("pedidosHabituales"), firstId);
		keys.add(ValueCache.findDescriptor("serie_pedidos_habituales"));
		children.add(Series.getInstance());
	}
}
