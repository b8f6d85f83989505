/*
 * Settings group under the localized "barraFavoritos" title that holds only the
 * "barra_favoritos_visible_al_entrar" descriptor from ValueCache.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;

public class FavoritesBarSection extends SettingsGroup {
	public FavoritesBarSection(int id) {
		super(Messages.get("barraFavoritos"), id);
		keys.add(ValueCache.findDescriptor("barra_favoritos_visible_al_entrar"));
	}
}
