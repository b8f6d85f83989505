/*
 * Groups six cash-drawer payment-method descriptors, "forma_pago_portamonedas_1" through "_6",
 * under the localized TPV cash-drawer title.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;

public class TpvCashDrawerSection extends SettingsGroup {
	public TpvCashDrawerSection(int id) {
		super(Messages.get("cajonPortamonedasTPV"), id);
		// Keys are appended in suffix order 1 to 6, and no children or default ids are added.
		keys.add(ValueCache.findDescriptor("forma_pago_portamonedas_1"));
		keys.add(ValueCache.findDescriptor("forma_pago_portamonedas_2"));
		keys.add(ValueCache.findDescriptor("forma_pago_portamonedas_3"));
		keys.add(ValueCache.findDescriptor("forma_pago_portamonedas_4"));
		keys.add(ValueCache.findDescriptor("forma_pago_portamonedas_5"));
		keys.add(ValueCache.findDescriptor("forma_pago_portamonedas_6"));
	}
}
