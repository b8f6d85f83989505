/*
 * Settings group whose title fills the situacionDe1 pattern with the trasvases text; it holds one
 * ValueCache descriptor.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;

public class TransfersDefaults extends SettingsGroup {

    public TransfersDefaults(int id) {

        super(Messages.format("situacionDe1", Messages.get("trasvases")), id);

        keys.add(ValueCache.findDescriptor("situacion_trasvases"));

    }

}
