/*
 * Settings group titled by filling the 1PorDefecto pattern with the rol text. It holds one
 * ValueCache descriptor and has RolesModule as its only child.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.tables.RolesModule;
import com.taltetec.G4100.app.text.Messages;

public class RoleDefaults extends SettingsGroup {

    public RoleDefaults(int id) {

        super(Messages.format("1PorDefecto", Messages.get("rol")), id);

        keys.add(ValueCache.findDescriptor("rol_por_defecto"));

        children.add(RolesModule.getInstance());

    }

}
