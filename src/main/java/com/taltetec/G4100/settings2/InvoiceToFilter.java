/*
 * Boolean setting named filtrar_tercero_por_facturar_a, default false, labelled by putting the
 * facturarA text into filtrarPor1. It has no apply override and no length limit.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class InvoiceToFilter extends Setting {
    public InvoiceToFilter(DatabaseSession databaseSession) {
        super(0, "filtrar_tercero_por_facturar_a", Messages.format("filtrarPor1",
                new String[]{Messages.get("facturarA")}), new BooleanValue(false));
    }
}
