/*
 * Groups the stock-adjustment customer and series settings under a localized title, with the
 * article table as the only linked child.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.app.text.Messages;

public class StockAdjustmentSetting extends SettingsGroup {
    public StockAdjustmentSetting(int id) {
        super(Messages.get("ajusteExistencias"), id);
        keys.add(ValueCache.findDescriptor("ajuste_existencias_cliente"));
        keys.add(ValueCache.findDescriptor("ajuste_existencias_serie"));
        children.add(Articles.getInstance());
    }
};
