/*
 * Defines a required list setting stored under gestionar_compras_datos_cabecera with a default of
 * 1, labelled by the datosCabecera message. Its choices come from
 * SalesHeaderDataItems.getInstance(), whereas the sales counterpart uses
 * SalesHeaderDataSources.create().
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.SalesHeaderDataItems;
import com.taltetec.G4100.app.text.Messages;

/**
 * Manage purchases header data.
 */
public class ManagePurchasesHeaderData extends AbstractListSetting {

    public ManagePurchasesHeaderData(DatabaseSession session) {

        super(session, "gestionar_compras_datos_cabecera", Messages.get("datosCabecera"), new LongValue(1));

        required = true;

    }

    @Override
    public void apply() {
        this.panel = SalesHeaderDataItems.getInstance();
    }

}
