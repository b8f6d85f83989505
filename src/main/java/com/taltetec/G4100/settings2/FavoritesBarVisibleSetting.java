/*
 * Hidden boolean setting named barra_favoritos_visible_al_entrar, true by default and labeled from
 * visibleAlEntrar; hidden is the only flag set after the super call.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class FavoritesBarVisibleSetting extends Setting {

	public FavoritesBarVisibleSetting(DatabaseSession session) {
		super(0, "barra_favoritos_visible_al_entrar", Messages.get("visibleAlEntrar"), new BooleanValue(true));
		this.hidden = true;
	}

}
