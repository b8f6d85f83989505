/*
 * Defines a required list setting stored under gestionar_compras_lineas with a default of 3,
 * labelled by the lineas message. On each apply call, its choices come from a new
 * SalesLineOptions.create() result.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.SalesLineOptions;
import com.taltetec.G4100.app.text.Messages;

/**
 * Manage purchases lines.
 */
public class ManagePurchasesLines extends AbstractListSetting {

    public ManagePurchasesLines(DatabaseSession session) {

        super(session, "gestionar_compras_lineas", Messages.get("lineas"), new LongValue(3));

        required = true;

    }

    @Override
    public void apply() {
        this.panel = SalesLineOptions.create();
    }

}
