/*
 * Builds a read-only settings group holding only the decimales_recargos_equivalencia descriptor,
 * with no linked tables and no default ids.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;

public class EquivalenceSurchargeDecimalsPanel extends SettingsGroup {
    public EquivalenceSurchargeDecimalsPanel (int id) {
		super(Messages.get("decimalesEnRecargosDeEquivalencia"), id);

		keys.add(ValueCache.findDescriptor("decimales_recargos_equivalencia"));

		readOnly = true;
	}
}
