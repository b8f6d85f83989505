/*
 * Builds a group holding the single intro_lineas_recuento_sustituir_suma descriptor, with the
 * instance returned by InventoryCountTable.getInstance() as its only child.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.tables.InventoryCountTable;

public class InventoryCountLineEntry extends SettingsGroup {
    public InventoryCountLineEntry(int code) {
        super(Messages.get("introduccionDeLineasDeRecuento"), code);
        this.keys.add(ValueCache.findDescriptor("intro_lineas_recuento_sustituir_suma"));
        this.children.add(InventoryCountTable.getInstance());
    }
}
