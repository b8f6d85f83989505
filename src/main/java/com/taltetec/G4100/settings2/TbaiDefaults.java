/*
 * Settings group with a fixed, non-localized title and two ValueCache descriptors, with no
 * children or default ids.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;

public class TbaiDefaults extends SettingsGroup {

    public TbaiDefaults(int id) {

        super("TBAI", id);

        keys.add(ValueCache.findDescriptor("tbai_activo"));
        keys.add(ValueCache.findDescriptor("tbai_hacienda_foral"));

    }

}
