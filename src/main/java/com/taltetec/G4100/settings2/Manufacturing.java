package com.taltetec.G4100.settings2;

import com.taltetec.G4100.base.access.DatabaseSession;
import com.taltetec.G4100.core.datetime.BooleanValue;
import com.taltetec.G4100.base.text.Messages;

/**
 * Manufacturing.
 */
public class Manufacturing extends Setting {

    public Manufacturing(DatabaseSession session) {

        // Type code 0 with a BooleanValue. It is off by default and marked required.
        super(0, "fabricacion", Messages.get("fabricacion"), new BooleanValue(false));

        required = true;

    }

}
