/*
 * Builds a settings group titled by formatting the controlDe1 message with the contabilidad
 * message as its argument. It holds the vista_libro_diario descriptor and default id 3.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;

public class AccountingControlPanel extends SettingsGroup {
    public AccountingControlPanel (int id) {
		super(Messages.format("controlDe1", new String[]{Messages.get("contabilidad")}), id);

		keys.add(ValueCache.findDescriptor("vista_libro_diario"));
		defaultIds.add(3);
	}
}
