/*
 * Groups the two issue e-mail settings, logo and text, under a localized title, with no linked
 * tables.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;

public class EmailIssueSetting extends SettingsGroup {
    public EmailIssueSetting(int id) {
        super(Messages.get("emailEmitir"), id);
        keys.add(ValueCache.findDescriptor("logo_email_emitir"));
        keys.add(ValueCache.findDescriptor("texto_email_emitir"));
    }
};
