/*
 * Defines a required boolean setting stored under fabricacion with a default of false, labelled by
 * the fabricacion message.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

/**
 * Manufacturing.
 */
public class Manufacturing extends Setting {

    public Manufacturing(DatabaseSession session) {

        super(0, "fabricacion", Messages.get("fabricacion"), new BooleanValue(false));

        required = true;

    }

}
