/*
 * Wraps the single idioma descriptor in a readOnly group whose title uses the same idioma message
 * key.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;

public class LanguagePreference extends SettingsGroup {
    public LanguagePreference(int code) {
        super(Messages.get("idioma"), code);
        this.keys.add(ValueCache.findDescriptor("idioma"));
        this.readOnly = true;
    }
}
