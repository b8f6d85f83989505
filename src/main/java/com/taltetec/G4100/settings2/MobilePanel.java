/*
 * Settings group with a fixed, untranslated title and three mobile option descriptors; it adds no
 * children and leaves readOnly as inherited.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;

public class MobilePanel extends SettingsGroup {
	public MobilePanel(int firstId) {
		super("VendorMobile", firstId);
		keys.add(ValueCache.findDescriptor("mobile_preguntar_cantidad_sin_cargo"));
		keys.add(ValueCache.findDescriptor("mobile_articulos_habituales_al_ped"));
		keys.add(ValueCache.findDescriptor("mobile_clientes_del_agente"));
	}
}
