/*
 * Defines a boolean setting stored under firmar_previsualizar with a default of false, labelled by
 * the previsualizar message, with no flags set.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

/**
 * Sign preview.
 */
public class SignPreview extends Setting {

    public SignPreview(DatabaseSession session) {
        super(0, "firmar_previsualizar", Messages.get("previsualizar"), new BooleanValue(false));
    }

}
