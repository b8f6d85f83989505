/*
 * Groups the single surcharge article setting under a localized title, linking the article table,
 * shipping methods and virtual store as children; only the key and title differ from
 * ShippingArticleSetting.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.ShippingMethods;
import com.taltetec.G4100.tables.VirtualStore;
import com.taltetec.G4100.app.text.Messages;

public class SurchargeArticleSetting extends SettingsGroup {
    public SurchargeArticleSetting(int id) {
        super(Messages.get("articuloParaRecargos"), id);
        keys.add(ValueCache.findDescriptor("articulo_recargos"));
        children.add(Articles.getInstance());
        children.add(ShippingMethods.getInstance());
        children.add(VirtualStore.getInstance());
    }
};
