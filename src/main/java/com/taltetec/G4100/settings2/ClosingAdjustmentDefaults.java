/*
 * Settings group that registers three ValueCache descriptors in a fixed order, links the
 * AccountingTable instance as its only child and adds 3 to defaultIds, the same value
 * AccountingResultsDefaults adds.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.tables.AccountingTable;
import com.taltetec.G4100.app.text.Messages;

public class ClosingAdjustmentDefaults extends SettingsGroup {

    public ClosingAdjustmentDefaults(int id) {

        super(Messages.get("regularizacionYCierre"), id);

        keys.add(ValueCache.findDescriptor("regularizacion_debe"));
        keys.add(ValueCache.findDescriptor("regularizacion_haber"));
        keys.add(ValueCache.findDescriptor("regularizacion_cuentas_resultados"));

        children.add(AccountingTable.getInstance());

        defaultIds.add(3);

    }

}
