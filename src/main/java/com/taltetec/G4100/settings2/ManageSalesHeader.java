/*
 * Defines a required list setting stored under gestionar_ventas_cabecera with a default of 2 and
 * the same cabecera label as the purchases header setting. Its choices come from
 * SalesHeaderGroupings.create().
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.SalesHeaderGroupings;
import com.taltetec.G4100.app.text.Messages;

/**
 * Header options.
 */
public class ManageSalesHeader extends AbstractListSetting {

    public ManageSalesHeader(DatabaseSession session) {

        super(session, "gestionar_ventas_cabecera", Messages.get("cabecera"), new LongValue(2));

        required = true;

    }

    @Override
    public void apply() {
        this.panel = SalesHeaderGroupings.create();
    }

}
