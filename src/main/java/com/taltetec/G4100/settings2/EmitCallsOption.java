/*
 * Defines a boolean setting stored under emitir_llamadas_sutil with a default of false; it sets no
 * required, hidden or voice flags.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

/**
 * Emitir llamadas option.
 */
public class EmitCallsOption extends Setting {

    public EmitCallsOption(DatabaseSession session) {
        super(0, "emitir_llamadas_sutil", Messages.get("emitirLlamadas"), new BooleanValue(false));
    }

}
