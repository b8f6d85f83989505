/*
 * Builds a settings group holding the precios_movimientos_articulos descriptor, with default id 0
 * and no linked tables.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;

public class ArticleMovementsPanel extends SettingsGroup {
    public ArticleMovementsPanel (int id) {
		super(Messages.get("movimientosDeArticulo"), id);

		keys.add(ValueCache.findDescriptor("precios_movimientos_articulos"));
		defaultIds.add(0);
	}
}
