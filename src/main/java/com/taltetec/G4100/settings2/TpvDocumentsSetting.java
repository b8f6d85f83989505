/*
 * Groups six point-of-sale settings under a localized title: five for generating budgets, orders,
 * delivery notes, invoices and collections, and one for quick modification, with no linked tables.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;

public class TpvDocumentsSetting extends SettingsGroup {
    public TpvDocumentsSetting(int id) {
        super(Messages.get("documentosAGenerarPorTPV"), id);
        keys.add(ValueCache.findDescriptor("tpv_genera_presupuestos"));
        keys.add(ValueCache.findDescriptor("tpv_genera_pedidos"));
        keys.add(ValueCache.findDescriptor("tpv_genera_albaranes"));
        keys.add(ValueCache.findDescriptor("tpv_genera_facturas"));
        keys.add(ValueCache.findDescriptor("tpv_genera_cobros"));
        keys.add(ValueCache.findDescriptor("tpv_modificacion_rapida"));
    }
};
