/*
 * Settings group titled from Messages that registers three ValueCache descriptors in a fixed
 * order; it adds no children or default ids.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;

public class TextToSpeechDefaults extends SettingsGroup {

    public TextToSpeechDefaults(int id) {

        super(Messages.get("textoAVoz"), id);

        keys.add(ValueCache.findDescriptor("voz_defecto_tts"));
        keys.add(ValueCache.findDescriptor("voz_en_chat"));
        keys.add(ValueCache.findDescriptor("voz_en_contactos"));

    }

}
