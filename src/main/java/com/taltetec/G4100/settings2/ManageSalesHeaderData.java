/*
 * Defines a required list setting stored under gestionar_ventas_datos_cabecera with a default of 1
 * and the same datosCabecera label as the purchases setting. Its choices come from
 * SalesHeaderDataSources.create().
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.SalesHeaderDataSources;
import com.taltetec.G4100.app.text.Messages;

/**
 * Header data options.
 */
public class ManageSalesHeaderData extends AbstractListSetting {

    public ManageSalesHeaderData(DatabaseSession session) {

        super(session, "gestionar_ventas_datos_cabecera", Messages.get("datosCabecera"), new LongValue(1));

        required = true;

    }

    @Override
    public void apply() {
        this.panel = SalesHeaderDataSources.create();
    }

}
