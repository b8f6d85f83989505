/*
 * Collects seven intro_lineas_tpv_ descriptors into a group that adds no children and does not set
 * readOnly. They cover cantidad, precio and descuento, three aviso_ entries, and
 * completar_referencias.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;

public class TpvLineEntry extends SettingsGroup {
    public TpvLineEntry(int code) {
        super(Messages.get("introduccionDeLineasDeTPV"), code);
        this.keys.add(ValueCache.findDescriptor("intro_lineas_tpv_cantidad"));
        this.keys.add(ValueCache.findDescriptor("intro_lineas_tpv_precio"));
        this.keys.add(ValueCache.findDescriptor("intro_lineas_tpv_descuento"));
        this.keys.add(ValueCache.findDescriptor("intro_lineas_tpv_aviso_existencias"));
        this.keys.add(ValueCache.findDescriptor("intro_lineas_tpv_aviso_exis_nulas"));
        this.keys.add(ValueCache.findDescriptor("intro_lineas_tpv_aviso_costo"));
        this.keys.add(ValueCache.findDescriptor("intro_lineas_tpv_completar_referencias"));
    }
}
