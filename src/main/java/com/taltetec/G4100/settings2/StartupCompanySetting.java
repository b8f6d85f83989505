/*
 * Groups the setting for the company made active on login under a localized title, linking the
 * company table as its only child.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.app.text.Messages;

public class StartupCompanySetting extends SettingsGroup {
    public StartupCompanySetting(int id) {
        super(Messages.get("empresaActivaAlEntrar"), id);
        keys.add(ValueCache.findDescriptor("empresa_activa_al_entrar"));
        children.add(CompanyEntity.getInstance());
    }
};
