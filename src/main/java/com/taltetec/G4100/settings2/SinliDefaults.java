/*
 * Settings group with a fixed, non-localized title and six ValueCache descriptors: five numbered
 * ones, then one more. It has no children and adds 11 to defaultIds.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;

public class SinliDefaults extends SettingsGroup {

    public SinliDefaults(int id) {

        super("SINLI", id);

        keys.add(ValueCache.findDescriptor("sinli_pvp_1"));
        keys.add(ValueCache.findDescriptor("sinli_pvp_2"));
        keys.add(ValueCache.findDescriptor("sinli_pvp_3"));
        keys.add(ValueCache.findDescriptor("sinli_pvp_4"));
        keys.add(ValueCache.findDescriptor("sinli_pvp_5"));
        keys.add(ValueCache.findDescriptor("sinli_margen_comercial"));

        defaultIds.add(11);

    }

}
