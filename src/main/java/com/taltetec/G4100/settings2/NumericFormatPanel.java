/*
 * Settings group holding two numeric format descriptors, screen then printed, with no children;
 * the constructor only fills keys.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;

public class NumericFormatPanel extends SettingsGroup {
	public NumericFormatPanel(int firstId) {
		super(Messages.get("formatoNumerico"), firstId);
		keys.add(ValueCache.findDescriptor("formato_numerico_pantalla"));
		keys.add(ValueCache.findDescriptor("formato_numerico_impreso"));
	}
}
