/*
 * Groups the single contact e-mail setting under a localized title, with no linked tables or
 * flags.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;

public class ContactEmailSetting extends SettingsGroup {
    public ContactEmailSetting(int id) {
        super(Messages.get("emailParaContactos"), id);
        keys.add(ValueCache.findDescriptor("email_contactos"));
    }
};
