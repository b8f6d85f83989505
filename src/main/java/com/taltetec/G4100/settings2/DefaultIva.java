/*
 * Builds a group for the single iva_por_defecto descriptor, with the Articles table as its child,
 * and marks it readOnly only after the key and child are in place.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.tables.Articles;

public class DefaultIva extends SettingsGroup {
    public DefaultIva(int code) {
        super(Messages.get("ivaPorDefecto"), code);
        this.keys.add(ValueCache.findDescriptor("iva_por_defecto"));
        this.children.add(Articles.getInstance());
        this.readOnly = true;
    }
}
