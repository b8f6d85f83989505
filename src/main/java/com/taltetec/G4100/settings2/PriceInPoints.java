/*
 * Builds a group for the usar_precio_en_puntos descriptor whose sole child is the Articles table.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.tables.Articles;

public class PriceInPoints extends SettingsGroup {
    public PriceInPoints(int code) {
        super(Messages.get("usarPrecioEnPuntos"), code);
        this.keys.add(ValueCache.findDescriptor("usar_precio_en_puntos"));
        this.children.add(Articles.getInstance());
    }
}
