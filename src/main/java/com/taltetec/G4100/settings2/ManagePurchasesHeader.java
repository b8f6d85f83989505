/*
 * Defines a required list setting stored under gestionar_compras_cabecera with a default of 2 and
 * labelled by the cabecera message. Its choices come from SalesHeaderGroupItems.getInstance(),
 * whereas the sales counterpart uses SalesHeaderGroupings.create().
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.SalesHeaderGroupItems;
import com.taltetec.G4100.app.text.Messages;

/**
 * Manage purchases header.
 */
public class ManagePurchasesHeader extends AbstractListSetting {

    public ManagePurchasesHeader(DatabaseSession session) {

        super(session, "gestionar_compras_cabecera", Messages.get("cabecera"), new LongValue(2));

        required = true;

    }

    @Override
    public void apply() {
        this.panel = SalesHeaderGroupItems.getInstance();
    }

}
