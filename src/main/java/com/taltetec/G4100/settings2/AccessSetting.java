/*
 * Groups the two application-access settings, anonymous access and access for users without a
 * password, under a localized title, with no linked tables.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;

public class AccessSetting extends SettingsGroup {
    public AccessSetting(int id) {
        super(Messages.get("accesoALaAplicacion"), id);
        keys.add(ValueCache.findDescriptor("acceso_anonimo"));
        keys.add(ValueCache.findDescriptor("acceso_usuarios_sin_clave"));
    }
};
