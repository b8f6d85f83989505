/*
 * Gathers twenty-five star-level descriptors into one settings group titled with the localized
 * valoracionDeClientes text, one descriptor for each pairing of five document kinds with star
 * levels one to five. Each descriptor is fetched by name from ValueCache and appended to keys in a
 * fixed order, grouped by document kind.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;

public class CustomerRatings extends SettingsGroup {
    public CustomerRatings(int code) {
        super(Messages.get("valoracionDeClientes"), code);
        // Names follow the pattern kind_N_estrella; keys receive the presupuestos entries first,
        // then pedidos, albaranes, facturas and contratos, each running from 1 to 5, so the first
        // entry is presupuestos_1_estrella and the twenty-fifth is contratos_5_estrella.
        this.keys.add(ValueCache.findDescriptor("presupuestos_1_estrella"));
        this.keys.add(ValueCache.findDescriptor("presupuestos_2_estrella"));
        this.keys.add(ValueCache.findDescriptor("presupuestos_3_estrella"));
        this.keys.add(ValueCache.findDescriptor("presupuestos_4_estrella"));
        this.keys.add(ValueCache.findDescriptor("presupuestos_5_estrella"));
        this.keys.add(ValueCache.findDescriptor("pedidos_1_estrella"));
        this.keys.add(ValueCache.findDescriptor("pedidos_2_estrella"));
        this.keys.add(ValueCache.findDescriptor("pedidos_3_estrella"));
        this.keys.add(ValueCache.findDescriptor("pedidos_4_estrella"));
        this.keys.add(ValueCache.findDescriptor("pedidos_5_estrella"));
        this.keys.add(ValueCache.findDescriptor("albaranes_1_estrella"));
        this.keys.add(ValueCache.findDescriptor("albaranes_2_estrella"));
        this.keys.add(ValueCache.findDescriptor("albaranes_3_estrella"));
        this.keys.add(ValueCache.findDescriptor("albaranes_4_estrella"));
        this.keys.add(ValueCache.findDescriptor("albaranes_5_estrella"));
        this.keys.add(ValueCache.findDescriptor("facturas_1_estrella"));
        this.keys.add(ValueCache.findDescriptor("facturas_2_estrella"));
        this.keys.add(ValueCache.findDescriptor("facturas_3_estrella"));
        this.keys.add(ValueCache.findDescriptor("facturas_4_estrella"));
        this.keys.add(ValueCache.findDescriptor("facturas_5_estrella"));
        this.keys.add(ValueCache.findDescriptor("contratos_1_estrella"));
        this.keys.add(ValueCache.findDescriptor("contratos_2_estrella"));
        this.keys.add(ValueCache.findDescriptor("contratos_3_estrella"));
        this.keys.add(ValueCache.findDescriptor("contratos_4_estrella"));
        this.keys.add(ValueCache.findDescriptor("contratos_5_estrella"));
        // Appends 1 to defaultIds after all keys are added; this group adds no children.
        this.defaultIds.add(1);
    }
}
