/*
 * Collects nine interface descriptors into one readOnly group with no children. They run from tema
 * and color_tema through aspecto_pantalla_completa, menu_oculto_al_entrar, seleccion_lineas_web,
 * interfaz_mantener_consulta_f3, interfaz_filtro_instantaneo and interfaz_pestanas_vertical to
 * vista_tabla.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;

public class InterfacePreference extends SettingsGroup {
    public InterfacePreference(int code) {
        super(Messages.get("interfaz"), code);
        this.keys.add(ValueCache.findDescriptor("tema"));
        this.keys.add(ValueCache.findDescriptor("color_tema"));
        this.keys.add(ValueCache.findDescriptor("aspecto_pantalla_completa"));
        this.keys.add(ValueCache.findDescriptor("menu_oculto_al_entrar"));
        this.keys.add(ValueCache.findDescriptor("seleccion_lineas_web"));
        this.keys.add(ValueCache.findDescriptor("interfaz_mantener_consulta_f3"));
        this.keys.add(ValueCache.findDescriptor("interfaz_filtro_instantaneo"));
        this.keys.add(ValueCache.findDescriptor("interfaz_pestanas_vertical"));
        this.keys.add(ValueCache.findDescriptor("vista_tabla"));
        this.readOnly = true;
    }
}
