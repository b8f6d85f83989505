/*
 * Groups five manufacturing settings, the main fabricacion key, the source and destination
 * warehouses, and the customer and supplier, under a localized title, linking the manufacturing
 * table as its only child.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.tables.ManufacturingTable;
import com.taltetec.G4100.app.text.Messages;

public class ManufacturingSetting extends SettingsGroup {
    public ManufacturingSetting(int id) {
        super(Messages.get("fabricacion"), id);
        keys.add(ValueCache.findDescriptor("fabricacion"));
        keys.add(ValueCache.findDescriptor("almacen_origen_fabricacion"));
        keys.add(ValueCache.findDescriptor("almacen_destino_fabricacion"));
        keys.add(ValueCache.findDescriptor("cliente_fabricacion"));
        keys.add(ValueCache.findDescriptor("proveedor_fabricacion"));
        children.add(ManufacturingTable.getInstance());
    }
};
