/*
 * Groups the single shipping-cost article setting under a localized title and links the article
 * table, shipping methods and virtual store as children, matching SurchargeArticleSetting apart
 * from key and title.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.ShippingMethods;
import com.taltetec.G4100.tables.VirtualStore;
import com.taltetec.G4100.app.text.Messages;

public class ShippingArticleSetting extends SettingsGroup {
    public ShippingArticleSetting(int id) {
        super(Messages.get("articuloParaPortes"), id);
        keys.add(ValueCache.findDescriptor("articulo_portes"));
        children.add(Articles.getInstance());
        children.add(ShippingMethods.getInstance());
        children.add(VirtualStore.getInstance());
    }
};
