package com.taltetec.G4100.settings2;

import com.taltetec.G4100.common.cache.ValueCache;
import com.taltetec.G4100.common.i18n.Messages;
import com.taltetec.G4100.core.modules.Articles;

/**
 * One key, iva_por_defecto, linked to Articles; readOnly is set after the child is added.
 */
public class DefaultIva extends SettingsGroup {
    public DefaultIva(int code) {
        super(Messages.get("ivaPorDefecto"), code);
        this.keys.add(ValueCache.findDescriptor("iva_por_defecto"));
        this.children.add(Articles.getInstance());
        this.readOnly = true;
    }
}
