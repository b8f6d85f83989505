/*
 * Settings group titled from Messages with three ValueCache descriptors. It has no children, no
 * default ids and no readOnly flag, so it links to no table.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;

public class TelemarketingDefaults extends SettingsGroup {

    public TelemarketingDefaults(int id) {

        super(Messages.get("telemarketing"), id);

        keys.add(ValueCache.findDescriptor("telemarketing_exito"));
        keys.add(ValueCache.findDescriptor("telemarketing_fracaso"));
        keys.add(ValueCache.findDescriptor("telemarketing_campana"));

    }

}
