/*
 * Settings group holding the single firmar_previsualizar descriptor, with no children or defaults.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;

public class SignPanel extends SettingsGroup {
	public SignPanel(int firstId) {
		super(Messages.get("firmar"), firstId);
		keys.add(ValueCache.findDescriptor("firmar_previsualizar"));
	}
}
